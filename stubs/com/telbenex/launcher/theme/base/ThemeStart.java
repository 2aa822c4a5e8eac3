/*
 * The start: launches ThemeMainActivity under Robolectric as Android does, from its manifest entry
 * through create, start, resume and visible, with the launcher stand-in installed at the versionCode
 * given as -DlauncherVersion (no launcher when none is given). Prints the screen's state and writes
 * the window to target/screen.png. Not part of the default test run.
 */
package com.telbenex.launcher.theme.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbenex.launcher.LauncherStandIn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStart {

    @Test
    public void start() throws Exception {
        String version = System.getProperty("launcherVersion");
        if (version != null && !version.isEmpty()) {
            LauncherStandIn.install(Integer.parseInt(version));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ThemeMainActivity activity = Robolectric.buildActivity(ThemeMainActivity.class, launch)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("launcher status: " + activity.getLauncherStatus());
        System.out.println("apply button: " + ((TextView) activity.findViewById(R.id.theme_controll)).getText());
        System.out.println("thumbnails: "
                + ((ViewGroup) activity.findViewById(R.id.theme_thumbnails)).getChildCount());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
