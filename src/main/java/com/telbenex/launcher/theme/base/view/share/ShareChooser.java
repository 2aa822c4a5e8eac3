/*
 * Holds a share intent and a title and shows the system chooser for them over a given activity;
 * the constructor's context is not kept.
 */
package com.telbenex.launcher.theme.base.view.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Lets the user pick the app that shares the theme. */
public class ShareChooser {

    private final Intent intent;
    private final CharSequence title;

    public ShareChooser(Context context, Intent intent, CharSequence title) {
        this.intent = intent;
        this.title = title;
    }

    public void show(Activity activity) {
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
