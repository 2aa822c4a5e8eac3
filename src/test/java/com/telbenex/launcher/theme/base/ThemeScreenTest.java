/*
 * Checks what the theme screen does when it opens and how it follows the launcher's package.
 * Opening adds two tagged thumbnails, logs an open event and schedules a daily alarm aimed at
 * ThemeAlarmReceiver. The launcher's versionCode decides the LauncherStatus and the button text.
 * Package broadcasts sent while the screen is open update the button and, after an install, apply
 * the theme through the bound service. The alarm is fired by hand to show that the reminder
 * appears only while the launcher is absent.
 */
package com.telbenex.launcher.theme.base;

import static com.telbenex.launcher.theme.base.ThemeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.telbenex.launcher.LauncherStandIn;
import com.telbenex.launcher.notify.ThemeAlarmReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 1, 7 and 8: open the screen, follow the launcher's install and removal, the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {

    @Test
    public void opensWithThumbnailsButtonEventAndDailyAlarm() {
        ThemeMainActivity activity = start();
        ViewGroup thumbnails = activity.findViewById(R.id.theme_thumbnails);
        assertEquals(2, thumbnails.getChildCount());
        // Each thumbnail's tag holds its position as an Integer; the int here is boxed, so a tag
        // of another type would fail the comparison.
        assertEquals(0, thumbnails.getChildAt(0).getTag());
        assertEquals(1, thumbnails.getChildAt(1).getTag());
        assertTrue(logged("beautify_theme_open"));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The first trigger comes about 30 minutes after the screen starts; the one-minute delta
        // absorbs the time the test itself takes.
        assertEquals(30 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60 * 1000);
        assertEquals(ThemeAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void statusFollowsTheLauncherVersion() throws Exception {
        // No package gives UnInstall, 10000 NeedUpdate, 20000 BigThemeNeedUpdate and 60000
        // CanApply; both update statuses show the same "Update" text.
        assertStatus(LauncherStatus.UnInstall, "Install");
        LauncherStandIn.install(10000);
        assertStatus(LauncherStatus.NeedUpdate, "Update");
        LauncherStandIn.install(20000);
        assertStatus(LauncherStatus.BigThemeNeedUpdate, "Update");
        LauncherStandIn.install(60000);
        assertStatus(LauncherStatus.CanApply, "Apply");
    }

    private static void assertStatus(LauncherStatus status, String buttonText) {
        // The status is read when a screen starts, so each check starts a fresh screen after the
        // installed version has changed.
        ThemeMainActivity activity = start();
        assertEquals(status, activity.getLauncherStatus());
        assertEquals(buttonText, button(activity).getText().toString());
    }

    @Test
    public void launcherInstalledWhileOpenAppliesAtOnceAndRemovedAsksForItAgain() throws Exception {
        ThemeMainActivity activity = start();

        LauncherStandIn launcher = LauncherStandIn.install(60000);
        // The launcher appears only after the screen has started, so it is the broadcast that
        // makes the open screen re-read its status.
        sendPackageChange(Intent.ACTION_PACKAGE_ADDED);
        assertEquals("Apply", button(activity).getText().toString());
        // The theme is applied through the bound service away from the main thread, so the test
        // polls until the launcher has received this app's package name.
        idleUntil(() -> launcher.applied.contains(app().getPackageName()));

        LauncherStandIn.remove();
        sendPackageChange(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals("Install", button(activity).getText().toString());
    }

    private static void sendPackageChange(String action) {
        // The data URI uses the "package:" scheme and names the launcher; idling the main looper
        // then runs the screen's receiver before the button is read.
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + LauncherStandIn.PACKAGE)));
        idle();
    }

    @Test
    public void dailyReminderAsksForTheLauncherOnlyWhileItIsMissing() throws Exception {
        start();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);

        // With no launcher installed, exactly one reminder is posted, showing the app name and the
        // missing-launcher text, and a tap on it opens ThemeMainActivity.
        fire(alarm);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals(app().getString(R.string.app_name), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app().getString(R.string.laucher_guide_uninstall_word),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ThemeMainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing the posted notifications first means the count after the second firing covers
        // only what that firing posts.
        notifications.cancelAll();
        LauncherStandIn.install(60000);
        fire(alarm);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** Delivers the alarm's broadcast as Android does, to the receiver the manifest names. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is looked up through the package manager, so it must be declared in the
        // manifest; get(0) throws when nothing matches. It is then created by reflection through
        // its no-argument constructor and called on the test thread.
        ResolveInfo target = app().getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0);
        ((BroadcastReceiver) Class.forName(target.activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app(), broadcast);
    }
}
