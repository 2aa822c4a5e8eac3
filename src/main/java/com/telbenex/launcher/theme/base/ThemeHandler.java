/*
 * Handles two kinds of message on the main looper. An apply result closes the loading dialog and,
 * on success, goes home; a loaded launcher APK opens the guide.
 */
package com.telbenex.launcher.theme.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs the results of the background work on the main thread. */
class ThemeHandler extends Handler {

    static final int MSG_APPLY_RESULT = 1;
    static final int MSG_LAUNCHER_LOADED = 2;

    private final ThemeBaseActivity activity;

    ThemeHandler(ThemeBaseActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_APPLY_RESULT) {
            // Cancelling the timer first stops a pending TimeoutTask from posting a second, failed
            // result after this one.
            activity.timeoutTimer.cancel();
            activity.dismissLoadingDialog();
            if (msg.arg1 == 1) {
                activity.goHome();
            }
        } else if (msg.what == MSG_LAUNCHER_LOADED) {
            activity.showGuideDialog(!activity.isLauncherInstalled());
        }
    }
}
