/*
 * Calls the bound service's applyTheme on a thread of its own and always reports the outcome
 * through DownloadCallback.
 */
package com.telbenex.launcher.theme.base;

/** Asks the launcher's service to apply the theme, off the main thread. */
class ThemeDownloadThread extends Thread {

    private final ThemeBaseActivity activity;
    private final String themeName;
    private final DownloadCallback callback;

    ThemeDownloadThread(ThemeBaseActivity activity, String themeName, DownloadCallback callback) {
        this.activity = activity;
        this.themeName = themeName;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            success = activity.themeService.applyTheme(themeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(success);
    }
}
