/*
 * Fills in the base activity's hooks for this app: its own package as the theme name, the service
 * action to bind, and two preview drawables.
 */
package com.telbenex.launcher.theme.base;

import java.util.Arrays;
import java.util.List;

/** The app's start: this theme's screen. */
public class ThemeMainActivity extends ThemeBaseActivity {

    @Override
    protected String getThemeName() {
        return getPackageName();
    }

    @Override
    protected String getManagerService() {
        return "android.service.theme.ManagerService";
    }

    @Override
    protected List loadThemeList() {
        return Arrays.asList(R.drawable.launcher_preview1, R.drawable.launcher_preview2);
    }
}
