/*
 * Hands an asynchronously loaded drawable to one ImageView, but only while the view's tag still
 * equals the path that was requested.
 */
package com.mivorio.dev802625.app908685;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded drawable in its view, unless the view has been bound to another asset since the
 * load began: the view's tag names the asset it waits for.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // A view tagged since then for another path fails this check, and so does one whose tag
        // was cleared after a cache hit. In either case the late load is dropped.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
