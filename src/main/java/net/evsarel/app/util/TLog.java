/*
 * Static logging helpers that write to android.util.Log under the SIMICO tag, or a given tag, and
 * do nothing while DEBUG is false.
 */
package net.evsarel.app.util;

import android.util.Log;

public class TLog {

    public static final String LOG_TAG = "SIMICO";
    /**
     * Public and mutable, so any code can silence every method at runtime.
     */
    public static boolean DEBUG = true;

    public static final void log(String string) {
        if (DEBUG) {
            Log.i(LOG_TAG, string);
        }
    }

    public static final void log(String tag, String string) {
        if (DEBUG) {
            Log.i(tag, string);
        }
    }

    public static final void error(String string) {
        if (DEBUG) {
            // Appending an empty string turns a null message into the text null.
            Log.e(LOG_TAG, string + "");
        }
    }

    public static final void logv(String string) {
        if (DEBUG) {
            Log.v(LOG_TAG, string);
        }
    }

    public static final void warn(String string) {
        if (DEBUG) {
            Log.w(LOG_TAG, string);
        }
    }

    public static final void analytics(String string) {
        if (DEBUG) {
            // Writes at debug level.
            Log.d(LOG_TAG, string);
        }
    }

}
