/*
 * Turns an apply result from any thread into a MSG_APPLY_RESULT message, with arg1 set to 1 for
 * success and 0 for failure, that ThemeHandler handles on the main thread.
 */
package com.telbenex.launcher.theme.base;

/** Hands the apply result to the activity's handler. */
class DownloadCallback {

    private final ThemeBaseActivity activity;

    DownloadCallback(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    void onResult(boolean success) {
        activity.handler.obtainMessage(ThemeHandler.MSG_APPLY_RESULT, success ? 1 : 0, 0).sendToTarget();
    }
}
