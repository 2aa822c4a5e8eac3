/*
 * Starts the launcher's launch activity with this app's package name as an extra, and returns
 * whether the start succeeded.
 */
package com.telbenex.launcher.theme.base;

import android.content.Context;
import android.content.Intent;

import com.telbenex.common.util.PackageUtils;

/** Hands this theme to the installed launcher. */
class ThemeInstaller {

    static final String EXTRA_THEME_PACKAGE = "theme_package";

    static boolean install(Context context) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(PackageUtils.getTargetPackage());
        // A null launch intent means the launcher is missing or has no launch activity.
        if (intent == null) {
            return false;
        }
        intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // startActivity can throw, for example ActivityNotFoundException; that becomes false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
