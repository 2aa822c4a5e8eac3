/*
 * Runs on the Timer's thread and posts a failed result through DownloadCallback, which closes the
 * loading dialog on the main thread.
 */
package com.telbenex.launcher.theme.base;

import java.util.TimerTask;

/** Counts an apply with no answer in time as failed. */
class TimeoutTask extends TimerTask {

    private final ThemeBaseActivity activity;

    TimeoutTask(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new DownloadCallback(activity).onResult(false);
    }
}
