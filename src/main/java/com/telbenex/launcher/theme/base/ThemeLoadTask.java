/*
 * Runs off the main thread: downloads the launcher APK to a fixed file in the storage directory,
 * then posts MSG_LAUNCHER_LOADED unless it was cancelled in the meantime.
 */
package com.telbenex.launcher.theme.base;

import android.content.Context;

import com.telbenex.common.util.AppUtils;

import java.io.File;

/** Downloads the launcher's APK; tells the activity when it is there. */
class ThemeLoadTask implements Runnable {

    private final ThemeBaseActivity activity;
    private final String url;
    /**
     * volatile because cancel is called on a different thread from run.
     */
    private volatile boolean cancelled;

    ThemeLoadTask(ThemeBaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    static File getApkFile(Context context) {
        return new File(AppUtils.getStorageDir(context), "launcher.apk");
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        boolean loaded = ThemeBaseActivity.downloadFile(url, getApkFile(activity));
        // A cancelled task still writes the file; only its message is dropped, so only the newest
        // task opens the guide.
        if (loaded && !cancelled) {
            activity.handler.sendEmptyMessage(ThemeHandler.MSG_LAUNCHER_LOADED);
        }
    }
}
