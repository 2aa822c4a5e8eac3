/*
 * Robolectric tests for getting or updating the launcher when it cannot apply the theme. With the
 * Play Store present the tap opens the store page, and a big theme first shows the update dialog.
 * Without the store, an installed launcher is handed the theme, and with neither, the APK is
 * downloaded and the guide installs it. ThemeTestSupport's helpers start the activity and read
 * started intents and log lines.
 */
package com.telbenex.launcher.theme.base;

import static com.telbenex.launcher.theme.base.ThemeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telbenex.launcher.LauncherStandIn;
import com.telbenex.launcher.theme.base.view.GuideDialog;
import com.telbenex.launcher.theme.base.view.ThemeProgressDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: get or update the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GetLauncherTest {

    private static void assertPlayStorePage(ThemeMainActivity activity, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        // The page's URI must end with the theme_id string.
        assertTrue(intent.getDataString().endsWith(activity.getString(R.string.theme_id)));
    }

    @Test
    public void missingLauncherOpensItsPlayStorePage() throws Exception {
        ThemeMainActivity activity = start();
        button(activity).performClick();
        assertPlayStorePage(activity, awaitStarted());
    }

    @Test
    public void bigThemeShowsTheUpdateDialogWhoseButtonOpensThePlayStore() throws Exception {
        // With this install the tap opens ThemeProgressDialog instead of applying.
        LauncherStandIn.install(20000);
        ThemeMainActivity activity = start();
        button(activity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ThemeProgressDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertPlayStorePage(activity, awaitStarted());
    }

    @Test
    public void withoutPlayStoreTheInstalledLauncherIsHandedTheTheme() throws Exception {
        LauncherStandIn.install(10000);
        LauncherStandIn.setPlayStorePresent(false);
        ThemeMainActivity activity = start();
        button(activity).performClick();
        Intent handOff = awaitStarted();
        assertEquals(LauncherStandIn.PACKAGE, handOff.getComponent().getPackageName());
        assertEquals(app().getPackageName(), handOff.getStringExtra(ThemeInstaller.EXTRA_THEME_PACKAGE));
    }

    @Test
    public void withoutPlayStoreOrLauncherTheApkDownloadsAndTheGuideInstallsIt() throws Exception {
        LauncherStandIn.setPlayStorePresent(false);
        ThemeMainActivity activity = start();
        button(activity).performClick();
        // The tap is logged through ThemeStats with click=11.
        assertTrue(logged("click=11"));

        // A second load before the first ends cancels the first: one guide only.
        CountDownLatch gate = new CountDownLatch(1);
        // The gate holds back the server's reply until both loads have started, so the first is
        // still running when the second cancels it.
        HttpServer server = serve("launcher apk".getBytes(), gate);
        activity.startThemeLoad(url(server));
        activity.startThemeLoad(url(server));
        gate.countDown();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog);
        // The pause gives the cancelled load time to finish; had it posted its message, a second
        // guide would appear.
        Thread.sleep(300);
        idle();
        // Both loads wrote the same file, so only the count of guides shows that the cancel
        // worked.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).count());
        server.stop(0);

        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.laucher_guide_uninstall_word),
                ((TextView) guide.findViewById(R.id.guide_word_content)).getText().toString());
        assertEquals("Install", guide.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Turning off the activity check lets the install intent start even though no installer
        // activity is registered.
        shadowOf(app()).checkActivities(false);
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a file URI, so its path is the APK's place on disk, and its bytes must equal
        // what the server sent.
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertEquals("launcher apk", new String(Files.readAllBytes(apk.toPath())));
    }
}
