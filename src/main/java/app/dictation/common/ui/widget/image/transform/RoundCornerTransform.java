/*
 * Converts a corner radius from dp to pixels once, using the display density of the given context.
 * Glide then rounds every bitmap it passes to transform by that pixel radius. equals, hashCode and
 * the disk cache key all depend only on the pixel radius, so Glide treats two instances with the
 * same radius as the same transformation for memory and disk caching.
 */
package app.dictation.common.ui.widget.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation rounding a bitmap's corners by a radius given in dp.
 */
public class RoundCornerTransform extends BitmapTransformation
    {
        private final int radius;

        public RoundCornerTransform(Context context, int radiusDp)
            {
                // Example: 8dp at density 2.75 gives 22px. Rounding to the nearest pixel means two
                // dp values can map to the same radius.
                radius = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
            }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight)
            {
                return TransformationUtils.roundedCorners(pool, toTransform, radius);
            }

        @Override
        public boolean equals(Object o)
            {
                return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
            }

        @Override
        public int hashCode()
            {
                // Built from the same string as the disk cache key, so it agrees with equals.
                return ("RoundCornerTransform" + radius).hashCode();
            }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
            {
                messageDigest.update(("RoundCornerTransform" + radius).getBytes(StandardCharsets.UTF_8));
            }
    }
