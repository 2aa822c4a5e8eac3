/*
 * ThemeDetail picks the button text from these values: CanApply shows apply, UnInstall shows
 * install, and the other two show update.
 */
package com.telbenex.launcher.theme.base;

/** The launcher's state as seen by the theme screen. */
public enum LauncherStatus {
    UnInstall, NeedUpdate, BigThemeNeedUpdate, CanApply
}
