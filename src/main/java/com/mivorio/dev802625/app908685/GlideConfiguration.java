package com.mivorio.dev802625.app908685;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * applyOptions sets a single decode preference on the builder and leaves every other builder
 * field as it was; no components are registered.
 */
public class GlideConfiguration implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // prefer ARGB_8888 bitmaps when decoding images
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
    }
}
