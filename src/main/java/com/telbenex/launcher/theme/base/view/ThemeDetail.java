/*
 * Fills a row of thumbnails from numbered preview drawables and keeps the button's text in step
 * with the launcher status. A single ThemeDetailListener gets both the button's clicks and the
 * thumbnails' clicks; thumbnails carry an index tag and the button does not. When auto-apply is
 * on, a change of status to CanApply clicks the button by itself.
 */
package com.telbenex.launcher.theme.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbenex.common.util.AppUtils;
import com.telbenex.launcher.theme.base.LauncherStatus;
import com.telbenex.launcher.theme.base.R;
import com.telbenex.launcher.theme.base.ThemeBaseActivity;

/** The theme's detail: a row of preview thumbnails and the apply button. */
public class ThemeDetail extends LinearLayout {

    private ThemeDetailListener listener;
    private LauncherStatus status;
    /**
     * Set by the activity; when it is off, a change of status only changes the button's label.
     */
    private boolean autoApply;

    public ThemeDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LinearLayout getThumbnails() {
        return findViewById(R.id.theme_thumbnails);
    }

    private HighlightTextView getButton() {
        return findViewById(R.id.theme_controll);
    }

    public void setOnThemeClickListener(ThemeDetailListener listener) {
        this.listener = listener;
        getButton().setOnClickListener(listener);
    }

    public void setIsAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public void setLauncherStatus(LauncherStatus status) {
        LauncherStatus previous = this.status;
        this.status = status;
        int textId = R.string.launcher_guide_install;
        if (status == LauncherStatus.CanApply) {
            textId = R.string.theme_apply;
        } else if (status != LauncherStatus.UnInstall) {
            textId = R.string.theme_detail_btn_update;
        }
        getButton().setText(textId);
        // previous != null skips the first status set, so opening the screen with the launcher
        // already ready does not apply; only a change, for example UnInstall to CanApply after an
        // install, clicks the button.
        if (autoApply && previous != null && previous != status && status == LauncherStatus.CanApply) {
            getButton().performClick();
        }
    }

    public void setBlurBackground(Drawable background) {
        if (background != null) {
            setBackground(background);
        }
    }

    public void refresh() {
        // Clearing first lets refresh run again without doubling the thumbnails.
        clear();
        int width = ThemeBaseActivity.getScreenWidth() / 3;
        // Keeps the screen's aspect ratio: on a 1080x1920 screen the width is 360 and the height
        // is 360*1920/1080 = 640.
        int height = width * ThemeBaseActivity.getScreenHeight() / ThemeBaseActivity.getScreenWidth();
        // Scans launcher_preview1, launcher_preview2 and so on until a name has no drawable, so a
        // gap in the numbering hides every later preview.
        for (int i = 1; ; i++) {
            int id = AppUtils.getResourceId(getContext(), "launcher_preview" + i, "drawable");
            if (id == 0) {
                break;
            }
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setImageResource(id);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag is 0-based, so launcher_preview1 is tagged 0.
            thumbnail.setTag(Integer.valueOf(i - 1));
            thumbnail.setOnClickListener(listener);
            LayoutParams params = new LayoutParams(width, height);
            params.setMargins(8, 8, 8, 8);
            getThumbnails().addView(thumbnail, params);
        }
    }

    public void clear() {
        getThumbnails().removeAllViews();
    }

    public void resume() {
        refresh();
    }

    public void pause() {
        clear();
    }
}
