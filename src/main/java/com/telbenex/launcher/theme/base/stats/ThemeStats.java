/*
 * Writes each event as one log line: the table name, a realtime mark, then key=value pairs.
 */
package com.telbenex.launcher.theme.base.stats;

import android.util.Log;

/** Reports the screen's events. The log stands in for the stats server, which is not rebuilt. */
public class ThemeStats {

    private static final String TAG = "ThemeStats";

    public static void report(boolean realtime, String table, String... keyValues) {
        StringBuilder line = new StringBuilder(table).append(realtime ? " (realtime)" : "");
        // Pairs are read two at a time, and a trailing key without a value is dropped; for example
        // ("a", "1", "b") adds only " a=1".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
