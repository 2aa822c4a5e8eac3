/*
 * Keeps one ThemeConfig for the whole process, built on the application context. It answers
 * whether the app ships extra preview drawables and stores the big-theme tip flag in its own
 * preferences file.
 */
package com.cm.config;

import android.content.Context;

import com.telbenex.common.util.AppUtils;

/** The theme's own settings. */
public class ThemeConfig {

    private static final String PREFS = "theme_config";
    private static final String KEY_BIG_THEME_TIP = "big_theme_tip";

    private static ThemeConfig instance;

    private final Context context;

    private ThemeConfig(Context context) {
        this.context = context;
    }

    public static synchronized ThemeConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold an activity alive after that activity is gone.
            instance = new ThemeConfig(context.getApplicationContext());
        }
        return instance;
    }

    /** A big theme also ships contacts or lock screen previews. */
    public boolean isBigTheme() {
        // True when either drawable name resolves, since getResourceId returns 0 for a missing
        // name.
        return AppUtils.getResourceId(context, "contacts_preview", "drawable") > 0
                || AppUtils.getResourceId(context, "lockscreen_new_preview", "drawable") > 0;
    }

    public void setBigThemeTipEnabled(boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_BIG_THEME_TIP, enabled).apply();
    }
}
