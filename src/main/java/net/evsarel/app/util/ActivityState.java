/*
 * Resume, pause and destroy callbacks, implemented by AppUpdateUtil.
 */
package net.evsarel.app.util;

interface ActivityState {
    void onResume();

    void onPause();

    void onDestroy();
}
