/*
 * Dismisses the guide and hands the APK that ThemeLoadTask saved to whichever activity views
 * package archives.
 */
package com.telbenex.launcher.theme.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telbenex.launcher.theme.base.view.GuideDialog;

/** The guide dialog's button: opens the package installer on the loaded launcher APK. */
class GuideInstallListener implements DialogInterface.OnClickListener {

    private final ThemeBaseActivity activity;
    private final GuideDialog guideDialog;

    GuideInstallListener(ThemeBaseActivity activity, boolean firstInstall, GuideDialog guideDialog) {
        this.activity = activity;
        this.guideDialog = guideDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        guideDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(ThemeLoadTask.getApkFile(activity)),
                "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
