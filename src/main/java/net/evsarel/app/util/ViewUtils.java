/*
 * Looks up a child view and casts it to whatever view type the caller assigns.
 */
package net.evsarel.app.util;

import android.view.View;

public class ViewUtils {
    
    public static <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

}
