/*
 * Keeps decoded asset photos in one process-wide memory cache and fills it asynchronously. A
 * caller passes an asset path and a callback to getDrawable. A hit returns at once. A miss returns
 * null and starts a Glide load, whose completion stores the drawable and then notifies the
 * callback, so every caller must handle the null return. The single instance holds only the
 * application context.
 */
package com.mivorio.dev802625.app908685;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decoded photos by asset path, in a memory cache of an eighth of the heap. Misses are decoded
 * by Glide in the background, so GlideConfiguration applies.
 */
public class ImageCache {
    private static ImageCache instance;

    private final Context context;
    /**
     * The budget is in bytes, not entries: with a 256 MB heap limit it is 32 MB, and sizeOf
     * charges each entry its bitmap's byte count, so eviction follows memory use.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context context) {
        // Only the application context is kept, so the shared instance never holds on to the
        // activity or fragment that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null after starting a load that fills the cache and hands
     * the drawable to the callback on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                        // The cache is filled before the callback runs, so any later request for
                        // this path is a hit. Two requests for one uncached path each start their
                        // own load, and the later put replaces the earlier entry.
                        cache.put(assetPath, loaded);
                        callback.onImageLoaded(loaded);
                    }
                });
        return null;
    }
}
