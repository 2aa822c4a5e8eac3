/*
 * Builds an ACTION_SEND intent with a subject and text, and attaches an image as a file URI when a
 * path is given.
 */
package com.telbenex.launcher.theme.base.view.share;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Builds the intents that share a theme. */
public class ShareUtils {

    public static Intent createShareIntent(String packageName, String imagePath, String subject,
            String text, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        // A class name pins one activity, a package alone lets that app pick its receiver, and no
        // package leaves the choice to the system.
        if (packageName != null) {
            if (className != null) {
                intent.setClassName(packageName, className);
            } else {
                intent.setPackage(packageName);
            }
        }
        return intent;
    }
}
