/*
 * A progress dialog preset with the theme-applying message; ThemeHandler closes it through the
 * activity when the result arrives.
 */
package com.telbenex.launcher.theme.base.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.telbenex.launcher.theme.base.R;

/** Shown while the launcher applies the theme. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.theme_applying));
    }
}
