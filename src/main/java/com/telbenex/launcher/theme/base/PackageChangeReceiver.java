/*
 * On any package broadcast it reads the launcher status again and pushes it to the detail view,
 * which may then apply the theme by itself.
 */
package com.telbenex.launcher.theme.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A package added or removed may change the launcher's status. */
class PackageChangeReceiver extends BroadcastReceiver {

    private final ThemeBaseActivity activity;

    PackageChangeReceiver(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.themeDetail.setLauncherStatus(activity.getLauncherStatus());
    }
}
