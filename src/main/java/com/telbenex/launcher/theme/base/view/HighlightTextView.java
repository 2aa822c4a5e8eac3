/*
 * A TextView that fades to 30% opacity and back once each time startHighlight is called.
 */
package com.telbenex.launcher.theme.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/** A text button that blinks once when tapped. */
public class HighlightTextView extends TextView {

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startHighlight() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(150);
        // REVERSE with one repeat plays 1 to 0.3 and then 0.3 to 1, 150 ms each, so one blink
        // takes 300 ms.
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(1);
        startAnimation(blink);
    }
}
