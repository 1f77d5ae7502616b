/*
 * Draws a rounded rectangle that fills the drawable's bounds, painted with a solid color or with a
 * bitmap through a clamped shader. Both setBounds overloads copy the bounds into a float rectangle
 * that draw uses. The corner radius is the default or the value set through radius. Alpha and
 * color filter are passed straight to the Paint.
 */
package com.meituan.android.yoda.widget.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

public final class RoundRectangleDrawable extends Drawable {
    private static final String TAG = "RoundRectangleDrawable";
    private Bitmap mBitmap;
    private Paint mPaint;
    /**
     * Default corner radius. The color constructor converts it from 3 dp to pixels, while the
     * bitmap constructor keeps it as 3 raw pixels.
     */
    private int mRadius = 3;
    private RectF mRectF = new RectF();

    public RoundRectangleDrawable(Context context, int color) {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        // Example: at display density 2.0, 3 dp becomes 6 px; the int cast drops any fraction.
        mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mRadius, context.getResources().getDisplayMetrics());
    }

    public RoundRectangleDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        // CLAMP stretches the edge pixels when the bounds are larger than the bitmap. The shader
        // is anchored at the canvas origin, not at the bounds.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(shader);
    }

    /**
     * Takes pixels as given, with no dp conversion, and returns this for chaining; it replaces the
     * converted default from the color constructor.
     */
    public RoundRectangleDrawable radius(int radius) {
        mRadius = radius;
        return this;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        setRoundRectangleBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        setRoundRectangleBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * draw reads mRectF rather than getBounds(), so without this copy it would draw a stale or
     * empty rectangle.
     */
    private void setRoundRectangleBounds(int left, int top, int right, int bottom) {
        mRectF.set(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        // Color-only instances have no bitmap, so they fall back to the superclass value, -1,
        // which means no intrinsic size.
        return mBitmap == null ? super.getIntrinsicWidth() : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? super.getIntrinsicHeight() : mBitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels whatever
        // the color.
        return PixelFormat.TRANSLUCENT;
    }
}
