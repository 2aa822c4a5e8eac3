/*
 * An alert with the guide message and an update button; pressing the button forwards to the
 * owner's onThemeApply.
 */
package com.telbenex.launcher.theme.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telbenex.launcher.theme.base.R;

/** Tells that this theme needs a newer launcher; its button asks the owner to update. */
public class ThemeProgressDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private ThemeDetailListener owner;

    public ThemeProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.laucher_guide_content_word));
        setButton(BUTTON_POSITIVE, context.getString(R.string.theme_detail_btn_update), this);
    }

    public void setOwner(ThemeDetailListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // owner must be set with setOwner before the button can be pressed, or it is null here.
        owner.onThemeApply();
    }
}
