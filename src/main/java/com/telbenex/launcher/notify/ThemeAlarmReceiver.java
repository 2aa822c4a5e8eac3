/*
 * Schedules a repeating broadcast back to this receiver. Each time it fires, it posts a
 * notification that opens this app, unless the target launcher is already installed. Callers build
 * the intent with buildAlarmIntent and pass it to scheduleAlarm with the first trigger time and
 * the interval. onReceive then checks the launcher, makes sure the channel exists and shows the
 * notification.
 */
package com.telbenex.launcher.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbenex.common.util.PackageUtils;
import com.telbenex.launcher.theme.base.R;

/** The daily reminder to get the launcher while it is not installed. */
public class ThemeAlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "launcher_reminder";
    private static final int NOTIFICATION_ID = 1;

    public Intent buildAlarmIntent(Context context) {
        return new Intent(context, ThemeAlarmReceiver.class);
    }

    public void scheduleAlarm(Context context, Intent intent, long triggerAtMillis, long intervalMillis) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes a second schedule call reuse the same
        // PendingIntent, so AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once the launcher is installed the alarm still fires but shows nothing.
        if (PackageUtils.isInstalled(context, PackageUtils.getTargetPackage())) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every alarm.
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setContentText(context.getString(R.string.laucher_guide_uninstall_word))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // The fixed id makes each alarm replace the previous notification instead of stacking a
        // new one.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
