package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its method signatures,
 * and SDK 35, which the tests run on, lacks it: without it WallpaperManager cannot load at all.
 */
public final class WallpaperDescription {
}
