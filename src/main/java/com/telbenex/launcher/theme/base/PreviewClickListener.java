/*
 * Forwards a tap on the full-screen preview to the activity's removePreview.
 */
package com.telbenex.launcher.theme.base;

import android.view.View;

/** A tap on the preview closes it. */
class PreviewClickListener implements View.OnClickListener {

    private final ThemeBaseActivity activity;

    PreviewClickListener(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.removePreview();
    }
}
