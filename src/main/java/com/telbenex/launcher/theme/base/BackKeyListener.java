/*
 * On a released back key it closes the exit dialog and the activity, first reporting the click
 * with the launcher's install state.
 */
package com.telbenex.launcher.theme.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back inside the exit dialog leaves the screen. */
class BackKeyListener implements DialogInterface.OnKeyListener {

    private final ThemeBaseActivity activity;

    BackKeyListener(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled, so the key-down does not fire it too; returning
        // false leaves every other key to the dialog.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        dialog.dismiss();
        activity.reportBackClick(activity.isLauncherInstalled() ? "1" : "2", "3");
        activity.moveToDefaultHome();
        activity.finish();
        return true;
    }
}
