/*
 * One listener for all of the screen's view clicks, plus onThemeApply, which ThemeProgressDialog
 * calls to ask for the update.
 */
package com.telbenex.launcher.theme.base.view;

import android.view.View;

/** Takes the theme screen's clicks and the request to update the launcher. */
public interface ThemeDetailListener extends View.OnClickListener {

    void onThemeApply();
}
