/*
 * Stores the service's interface on the activity while bound and clears it on disconnect. A tap
 * made before the binding connects sets applyPending, so the apply starts once the service
 * connects.
 */
package com.telbenex.launcher.theme.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telbenex.launcher.theme.service.ThemeService;

/** Keeps the launcher's theme service on the activity; runs a pending apply once connected. */
class ThemeServiceConnection implements ServiceConnection {

    private final ThemeBaseActivity activity;
    private boolean applyPending;

    ThemeServiceConnection(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    void setApplyPending() {
        applyPending = true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.themeService = ThemeService.Stub.asInterface(binder);
        if (applyPending) {
            // The flag is cleared before the apply so that a later reconnect does not run it
            // again.
            applyPending = false;
            activity.showLoadingAndDownload();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.themeService = null;
    }
}
