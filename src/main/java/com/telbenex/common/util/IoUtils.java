/*
 * Static helpers that compare strings with nulls allowed, run a blocking HTTP GET that returns the
 * body as text, and copy a stream into a file; the last two report failure through their return
 * value instead of throwing.
 */
package com.telbenex.common.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class IoUtils {

    /** Compares two strings where null comes first; 0 when both are equal or null. */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // Example: compare(null, "a") gives -1, compare("a", null) gives 1 and compare(null,
            // null) gives 0.
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    /** The body of the answer to a GET, null on any error. */
    public static String httpGet(String url) {
        try {
            // Blocks the calling thread until the whole body is read, so callers must run it off
            // Android's main thread.
            return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Copies the stream into the file; false when there is no stream or the copy fails. */
    public static boolean writeStream(String path, InputStream is) {
        if (is == null) {
            return false;
        }
        // try-with-resources closes the file even when a read fails; the input stream is not
        // closed here and stays with the caller.
        try (OutputStream os = new FileOutputStream(path)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
