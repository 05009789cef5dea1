package com.dorravik.libs.utils;

import android.content.Context;

public class SystemUtils {
    /**
     * Looks a resource up by name and type in the app's own package; 0 when there is none.
     */
    public static int getResourceID(Context context, String name, String type) {
        // type is a resource type name such as "drawable" or "id".
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
