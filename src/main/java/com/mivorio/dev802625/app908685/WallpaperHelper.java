/*
 * Asks the package manager of the stored application context whether some installed activity
 * handles each wallpaper intent, and opens the system set-wallpaper screen. startActivity throws
 * ActivityNotFoundException when nothing handles an intent, so hasFallback tells whether
 * showFallback can succeed.
 */
package com.mivorio.dev802625.app908685;

import android.app.Activity;
import android.content.Intent;

public class WallpaperHelper {
    /**
     * True when an installed app takes ACTION_ATTACH_DATA for an image, the "set as" chooser.
     */
    public static boolean supportsChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return isHandled(intent);
    }

    /**
     * True when an installed app offers the ACTION_SET_WALLPAPER screen.
     */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        // Flags 0 apply no match filter. An empty result means no installed activity matches the
        // intent.
        return !MivorioApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
