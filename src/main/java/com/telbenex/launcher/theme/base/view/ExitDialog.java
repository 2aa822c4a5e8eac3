/*
 * A dialog without a title; the feature is requested in the constructor because it must come
 * before the content is set.
 */
package com.telbenex.launcher.theme.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** The dialog shown on the first back; the activity sets its content. */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
