/*
 * Answers whether setting a wallpaper is unavailable, asking the platform WallpaperManager through
 * the context that MivorioApplication stores in its onCreate.
 */
package com.mivorio.dev802625.app908685;

import android.app.WallpaperManager;
import android.os.Build;

public class DeviceCapabilities {
    /**
     * True where this device cannot, or this user may not, set a wallpaper. The platform answers
     * the first from API 23 and the second from API 24.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wpm = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        // Below API 23 neither check runs, so older devices always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wpm.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wpm.isSetWallpaperAllowed();
    }
}
