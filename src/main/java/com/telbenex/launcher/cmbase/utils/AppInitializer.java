/*
 * Guards a one-time StrictMode change with a static flag.
 */
package com.telbenex.launcher.cmbase.utils;

import android.os.StrictMode;

/** Process-wide setup, done once. */
public class AppInitializer {

    private static boolean initialized;

    /** Relaxes StrictMode's VM policy so the file:// URIs the app hands on (the APK, the share image) pass. */
    public static synchronized void init() {
        // The flag turns repeat calls into no-ops, and synchronized stops two threads from both
        // passing the check.
        if (initialized) {
            return;
        }
        initialized = true;
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
