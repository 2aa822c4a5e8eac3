/*
 * Robolectric tests of applying the theme through the launcher's bound service. They cover the
 * success path, which ends at the launcher's home, and the failed and unanswered paths, which
 * close the loading dialog without starting anything. ThemeTestSupport's helpers start the
 * activity, drive the main looper and wait for started intents.
 */
package com.telbenex.launcher.theme.base;

import static com.telbenex.launcher.theme.base.ThemeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.telbenex.launcher.LauncherStandIn;
import com.telbenex.launcher.theme.base.view.LoadingDialog;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: apply the theme through the launcher's service. */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {

    @Test
    public void appliesThroughTheLauncherThenOpensItsHome() throws Exception {
        ThemeMainActivity activity = start();
        LauncherStandIn launcher = LauncherStandIn.install(60000);
        // The latch holds back the apply's answer, so the loading dialog can be checked before the
        // result arrives.
        launcher.hold = new CountDownLatch(1);

        // Not connected yet: the tap binds to the launcher and applies once connected.
        button(activity).performClick();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        launcher.hold.countDown();
        // Reaching the launcher's home shows that the pending apply ran once the binding
        // connected.
        assertLauncherHome(awaitStarted());
        assertFalse(loading.isShowing());

        // Connected: the next tap applies at once.
        button(activity).performClick();
        assertLauncherHome(awaitStarted());
        // Two entries show both taps applied, the second with this app's package as the theme
        // name.
        assertEquals(2, launcher.applied.size());
        assertEquals(app().getPackageName(), launcher.applied.get(1));
    }

    @Test
    public void failedOrUnansweredApplyClosesTheDialogAndStays() throws Exception {
        LauncherStandIn launcher = LauncherStandIn.install(60000);
        ThemeMainActivity activity = start();

        launcher.answer = false;
        button(activity).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        // An apply that answers false still closes the dialog.
        idleUntil(() -> !failed.isShowing());

        launcher.hold = new CountDownLatch(1);
        button(activity).performClick();
        idle();
        Dialog unanswered = ShadowDialog.getLatestDialog();
        assertTrue(unanswered.isShowing());
        // Running the timeout by hand posts a failed result while the held apply is still waiting.
        new TimeoutTask(activity).run();
        idle();
        assertFalse(unanswered.isShowing());
        launcher.hold.countDown();
        // No activity starts after the timeout, even once the held apply is released.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
