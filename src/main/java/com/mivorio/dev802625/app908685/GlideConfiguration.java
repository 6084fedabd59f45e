package com.mivorio.dev802625.app908685;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * The one override sets a single decode preference on the builder and leaves every other builder
 * field as it was.
 */
public class GlideConfiguration implements GlideModule
{
    @Override
    public void a(GlideBuilder builder)
    {
        // prefer ARGB_8888 bitmaps when decoding images
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
