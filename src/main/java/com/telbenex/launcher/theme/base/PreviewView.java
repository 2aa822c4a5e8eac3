/*
 * Shows one drawable from the theme list, fitted on a black background, and tells the activity
 * when the view is attached to or removed from the window.
 */
package com.telbenex.launcher.theme.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** A screenshot shown full screen over the detail. */
class PreviewView extends ImageView {

    PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);
    }

    void setup(int index, List themes) {
        // The list holds drawable ids as Integer; any other element throws ClassCastException, and
        // an index out of range throws IndexOutOfBoundsException.
        setImageResource((Integer) themes.get(index));
    }

    void setImageClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ThemeBaseActivity) getContext()).onPreviewResumed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((ThemeBaseActivity) getContext()).onPreviewStopped();
    }
}
