/*
 * Glide bitmap transformation that draws the source scaled down by sampling into a pooled bitmap,
 * then blurs that bitmap. equals, hashCode and the disk cache key are all built from radius and
 * sampling, so cached results differ for each setting.
 */
package com.dianping.horaitv.utils.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.utils.FastBlur;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: shrinks the picture by sampling, then blurs it with radius
 * (RenderScript, or FastBlur where RenderScript is not available).
 */
public class SupportRSBlurTransformation extends BitmapTransformation {

    private static final String ID = "com.dianping.horaitv.utils.glide.SupportRSBlurTransformation";

    private final int radius;
    private final int sampling;

    public SupportRSBlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // sampling must be at least 1, or this divides by zero. For example, 1920x1080 at sampling
        // 4 gives 480x270, and Math.max keeps very small sources at least 1 pixel wide and high.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale instead of picking the nearest pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        try {
            return SupportRSBlur.blur(TvApplication.instance(), bitmap, radius);
        } catch (RuntimeException | NoClassDefFoundError e) {
            return FastBlur.blur(bitmap, radius, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SupportRSBlurTransformation
                && ((SupportRSBlurTransformation) o).radius == radius
                && ((SupportRSBlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        // For example, radius 25 and sampling 2 add 25020 to the ID hash; objects that are equal
        // always get the same hash.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
