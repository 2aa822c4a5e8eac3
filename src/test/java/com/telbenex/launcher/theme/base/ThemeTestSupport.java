/*
 * Holds the static helpers that the theme tests import. start builds ThemeMainActivity from the
 * app's own launch intent and runs it through Robolectric's full startup. idle runs queued
 * main-looper work, and idleUntil keeps doing so while it waits for work from other threads.
 * awaitStarted and assertLauncherHome read and check the next activity the app started, logged
 * searches the ThemeStats log, and serve and url give the download tests a local HTTP server.
 */
package com.telbenex.launcher.theme.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telbenex.launcher.LauncherStandIn;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the theme screen as Android does and waits for its background work. */
class ThemeTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent launchIntent() {
        // This is the intent from the manifest's launcher entry, so the tests open the screen the
        // same way a tap on the app icon does.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static ThemeMainActivity start(Intent launch) {
        // setup runs create, start, postCreate, resume and visible in order, so the returned
        // activity is fully started.
        return Robolectric.buildActivity(ThemeMainActivity.class, launch).setup().get();
    }

    static ThemeMainActivity start() {
        return start(launchIntent());
    }

    static TextView button(ThemeMainActivity activity) {
        return activity.findViewById(R.id.theme_controll);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 250 rounds of 20 ms, about five seconds, running the main looper each
        // round so results posted from background threads are delivered; the final assertion fails
        // the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity the app started, waiting for background work to start one. */
    static Intent awaitStarted() throws InterruptedException {
        // Peeking leaves the intent in place and getNextStartedActivity removes it, so successive
        // calls return successive started activities.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    static void assertLauncherHome(Intent intent) {
        assertNotNull(intent);
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(LauncherStandIn.PACKAGE, intent.getPackage());
    }

    static boolean logged(String text) {
        // A match needs only to contain the text, not to equal the whole message.
        return ShadowLog.getLogsForTag("ThemeStats").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** A local HTTP server answering every GET with the body, once the gate opens. */
    static HttpServer serve(byte[] body, CountDownLatch gate) throws Exception {
        // Port 0 binds a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler blocks on the server's thread until the gate opens; if interrupted
                // it restores the flag and still answers.
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        // The context is registered at "/", so any path is served; the file name in the URL is not
        // checked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/launcher.apk";
    }
}
