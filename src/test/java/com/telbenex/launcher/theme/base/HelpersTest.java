/*
 * Checks the static helpers of ThemeBaseActivity under Robolectric: dp-to-pixel conversion, the
 * cached screen size, the Play Store URL built from the theme id, and file download over HTTP. The
 * first test starts the screen in a landscape hdpi configuration before calling the helpers, and
 * its download is answered by a local server whose gate is already open. The second test points
 * the download at a port with nothing listening.
 */
package com.telbenex.launcher.theme.base;

import static com.telbenex.launcher.theme.base.ThemeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9: the public helpers that theme apps call. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @Config(qualifiers = "land-hdpi")
    public void helpersGiveSizesUrlAndDownloads() throws Exception {
        ThemeMainActivity activity = start();
        // At hdpi the density is 1.5, so 3 dp is 4.5 pixels, and the expected 5 means the helper
        // brings the half up (plain truncation would give 4).
        assertEquals(5, ThemeBaseActivity.dpToPx(activity, 3));

        ThemeBaseActivity.updateScreenSize(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertTrue(metrics.widthPixels > metrics.heightPixels);
        // The configuration is landscape, so the display is wider than tall, yet getScreenWidth
        // returns the shorter side and getScreenHeight the longer one: the helper stores the size
        // as if in portrait.
        assertEquals(metrics.heightPixels, ThemeBaseActivity.getScreenWidth());
        assertEquals(metrics.widthPixels, ThemeBaseActivity.getScreenHeight());

        assertTrue(ThemeBaseActivity.buildPlayStoreUrl(activity).endsWith(activity.getString(R.string.theme_id)));

        // A latch of zero is already open, so the handler answers at once.
        HttpServer server = serve("theme body".getBytes(), new CountDownLatch(0));
        // Neither "new" nor "dirs" exists under the temporary folder, so a true result also shows
        // that downloadFile creates the missing parent directories.
        File target = new File(folder.getRoot(), "new/dirs/launcher.apk");
        assertTrue(ThemeBaseActivity.downloadFile(url(server), target));
        assertEquals("theme body", new String(Files.readAllBytes(target.toPath())));
        server.stop(0);
    }

    @Test
    public void downloadFromAClosedPortFails() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket again,
        // so the later connection is refused and downloadFile must answer false rather than throw.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertFalse(ThemeBaseActivity.downloadFile("http://127.0.0.1:" + port + "/x",
                new File(folder.getRoot(), "x")));
    }
}
