/*
 * Stand-in for the launcher com.telbenex.launcher, another app that is not rebuilt here. Under
 * Robolectric it puts the launcher's package (with its home activity and its theme manager service)
 * into the package manager at a given versionCode, hands its ThemeService to the bind, records each
 * theme it is asked to apply, and can take the package away. It also plays the Play Store app being
 * present or absent.
 */
package com.telbenex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telbenex.launcher.theme.service.ThemeService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class LauncherStandIn extends ThemeService.Stub {

    public static final String PACKAGE = "com.telbenex.launcher";
    public static final String MANAGER_SERVICE = "android.service.theme.ManagerService";

    /** The theme names the launcher was asked to apply. */
    public final List<String> applied = new CopyOnWriteArrayList<>();
    /** What applyTheme answers. */
    public volatile boolean answer = true;
    /** When set, applyTheme answers only once this opens. */
    public volatile CountDownLatch hold;

    public static LauncherStandIn install(int versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.setLongVersionCode(versionCode);
        pm.installPackage(info);

        ComponentName home = new ComponentName(PACKAGE, PACKAGE + ".Launcher");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);

        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".ThemeManagerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(MANAGER_SERVICE));
        LauncherStandIn launcher = new LauncherStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(MANAGER_SERVICE).setPackage(PACKAGE), service, launcher);
        return launcher;
    }

    public static void remove() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PACKAGE);
    }

    /** Without the Play Store app, an activity start that nothing resolves fails. */
    public static void setPlayStorePresent(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!present);
    }

    @Override
    public boolean applyTheme(String themeName) {
        applied.add(themeName);
        try {
            if (hold != null) {
                hold.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer;
    }
}
