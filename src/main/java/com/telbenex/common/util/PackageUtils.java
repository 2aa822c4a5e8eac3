/*
 * Answers whether a package is installed, and names the launcher package the theme is meant for.
 */
package com.telbenex.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telbenex.launcher.theme.base.ThemeBaseActivity;

public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The launcher that applies the theme. */
    public static String getTargetPackage() {
        return ThemeBaseActivity.LAUNCHER_PACKAGE;
    }
}
