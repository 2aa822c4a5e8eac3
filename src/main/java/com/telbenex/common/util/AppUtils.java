/*
 * Static helpers that find the app's storage directory and look up its resources by name.
 */
package com.telbenex.common.util;

import android.content.Context;

import java.io.File;

public class AppUtils {

    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        return dir != null ? dir : context.getFilesDir();
    }

    /** The id of the app's resource, 0 when it has none of that name. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
