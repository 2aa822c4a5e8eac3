/*
 * Drives the theme screen's preview and exit flows with clicks and back presses. Clicking a
 * thumbnail appends a PreviewView to the container and empties the thumbnail strip; a tap on the
 * preview or a back press removes it and refills the strip. With nothing open, the first back
 * press shows an ExitDialog, and each of its buttons, its back key and its dismissal lead
 * somewhere different, checked through the intents that awaitStarted collects. A launch carrying
 * the from_cml_theme extra skips the dialog and finishes at once.
 */
package com.telbenex.launcher.theme.base;

import static com.telbenex.launcher.theme.base.ThemeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telbenex.launcher.LauncherStandIn;
import com.telbenex.launcher.theme.base.view.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: preview a screenshot; leave the screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndExitTest {

    @Test
    public void thumbnailOpensAFullScreenPreviewThatATapOrBackCloses() {
        ThemeMainActivity activity = start();
        ViewGroup container = activity.findViewById(R.id.container);
        ViewGroup thumbnails = activity.findViewById(R.id.theme_thumbnails);

        // Child 1 is the second thumbnail, so the preview must show launcher_preview2; the
        // container already holds one child, so the preview lands at index 1.
        thumbnails.getChildAt(1).performClick();
        PreviewView preview = (PreviewView) container.getChildAt(1);
        assertEquals(R.drawable.launcher_preview2, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals(0, thumbnails.getChildCount());
        preview.performClick();
        assertEquals(1, container.getChildCount());
        assertEquals(2, thumbnails.getChildCount());

        thumbnails.getChildAt(0).performClick();
        // While a preview is open, back closes it instead of showing the exit dialog or finishing
        // the screen.
        activity.onBackPressed();
        assertEquals(1, container.getChildCount());
        assertEquals(2, thumbnails.getChildCount());
        assertFalse(activity.isFinishing());
    }

    /**
     * Presses back and returns the dialog it opened, failing unless that is a showing ExitDialog.
     */
    private static Dialog backToExitDialog(ThemeMainActivity activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstBackShowsTheExitDialogWhoseExitGoesHome() throws Exception {
        ThemeMainActivity activity = start();
        Dialog dialog = backToExitDialog(activity);

        View header = dialog.findViewById(R.id.header_layout);
        // The header is 90 percent of the screen width, cut to an int, and half that high: at 480
        // pixels wide it would be 432 by 216.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f);
        assertEquals(width, header.getLayoutParams().width);
        assertEquals(width / 2, header.getLayoutParams().height);

        // No launcher is installed in this test, yet the home intent is still addressed to the
        // launcher's package.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertLauncherHome(awaitStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogOtherButtonBackAndLaterBacks() throws Exception {
        ThemeMainActivity activity = start();
        backToExitDialog(activity).findViewById(R.id.btn_positive).performClick();
        // With no launcher installed, the positive button opens the theme list page with the
        // themequit parameter.
        assertEquals("http://themes.example/themelist/?f=themequit", awaitStarted().getDataString());
        assertTrue(activity.isFinishing());

        // The installed package stays in the package manager for the rest of this test, so every
        // later start sees a launcher at versionCode 60000.
        LauncherStandIn.install(60000);
        activity = start();
        backToExitDialog(activity).findViewById(R.id.btn_positive).performClick();
        assertEquals("com.telbenex.launcher.wallpaper.PersonalizationActivity",
                awaitStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = start();
        Dialog dialog = backToExitDialog(activity);
        // A dialog acts on back only when the key comes up after it went down, so both events are
        // sent; back on the dialog closes it and also sends the user to the launcher home.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertLauncherHome(awaitStarted());
        assertTrue(activity.isFinishing());

        activity = start();
        // Dismissing the dialog without a button leaves the screen open, and the next back press
        // finishes it.
        backToExitDialog(activity).dismiss();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start(launchIntent().putExtra("from_cml_theme", true));
        // Clearing the recorded dialogs makes the null check prove that this back press showed
        // none.
        ShadowDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
