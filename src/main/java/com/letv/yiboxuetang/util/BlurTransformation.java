/*
 * A Picasso transformation that returns a stack-blurred bitmap at a fixed radius and recycles the
 * source. Its cache key combines the class name and the radius, so each radius is cached
 * separately.
 */
package com.letv.yiboxuetang.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    private final int mBlurRadius;

    public BlurTransformation(int pBlurRadius) {
        mBlurRadius = pBlurRadius;
    }

    @Override
    public Bitmap transform(final Bitmap pSource) {
        Bitmap blurredBitmap = NativeStackBlur.process(pSource, mBlurRadius);
        pSource.recycle();
        return blurredBitmap;
    }

    @Override
    public String key() {
        return getClass().getCanonicalName() + "-" + mBlurRadius;
    }
}
