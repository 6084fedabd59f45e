/*
 * Runs the given intent from the given activity; the home screen opens each gallery through it.
 */
package com.mivorio.dev802625.app908685;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
