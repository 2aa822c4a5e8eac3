/*
 * Looks up the channel resource on the class path: hasChannel only tests that it exists, and
 * getChannel reads it.
 */
package com.telbenex.launcher.cmbase.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** The distribution channel, written into the APK by a channel build as META-INF/channel. */
public class ChannelUtils {

    private static final String CHANNEL_FILE = "META-INF/channel";

    public static boolean hasChannel() {
        return ChannelUtils.class.getClassLoader().getResource(CHANNEL_FILE) != null;
    }

    public static String getChannel(Context context) {
        // hasChannel asks this class's loader, while this asks the context's loader; both look up
        // the same path.
        InputStream is = context.getClassLoader().getResourceAsStream(CHANNEL_FILE);
        if (is == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line = reader.readLine();
            // Only the first line counts, trimmed; an empty file, a missing file or any read error
            // gives null.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
