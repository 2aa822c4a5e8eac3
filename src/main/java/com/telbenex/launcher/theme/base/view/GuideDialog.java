/*
 * An AlertDialog whose setButton overload sets the content view, one button and a cancel listener
 * in a single call.
 */
package com.telbenex.launcher.theme.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Offers to install the launcher's downloaded APK. */
public class GuideDialog extends AlertDialog {

    public GuideDialog(Context context) {
        super(context);
    }

    public void setButton(View content, int textId, int whichButton,
            DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // Call this before the dialog is shown, because AlertDialog builds its view and buttons
        // when it is first created.
        setView(content);
        setButton(whichButton, getContext().getString(textId), listener);
        setOnCancelListener(cancelListener);
    }
}
