/*
 * Finds a child view by id, cast to whatever view type the caller assigns it to.
 */
package com.dorravik.libs.utils;

import android.view.View;

public class ViewHelper {
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
