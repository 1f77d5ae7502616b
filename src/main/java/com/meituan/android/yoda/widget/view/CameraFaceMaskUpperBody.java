/*
 * Draws the camera overlay for the upper-body mask case: a filled top band, the contour bitmap
 * stretched to the preview width just below it, and a filled bottom band, all in the current
 * background color. The host changes that color through setBackgroundColor. saveOriginColor and
 * resetOriginalColor take a snapshot of it and restore it. Viewfinder ratios and tip styling are
 * fixed values handed to callers. The success animation becomes a 200 ms delayed end callback on
 * the main looper, and the surface callbacks and setTargetAngle do nothing.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.util.Utils;

import java.lang.ref.WeakReference;

/**
 * 佩戴口罩图半身的情况
 * 实现方法：通过宿主（Activity 或 Fragment）里面的 setBackgroundColor，设置上下边框的背景颜色
 */
public class CameraFaceMaskUpperBody extends CameraFaceMask {

    private static final String TAG = "CameraFaceMaskUpperBody";

    /**
     * Fractions of the preview size, handed back unchanged by the getViewfinder methods for the
     * caller to lay out the viewfinder.
     */
    private final float viewFinderTopMarginRate = 0.05f;
    private final float viewFinderWidthRate = 0.74f;
    private final float viewFinderHeightRate = 0.55f;
    private final float tipsTopMargin = Utils.dp2px(20);

    /**
     * Band heights in pixels, converted once from dp when the object is built.
     */
    private final int topRectHeight = (int) Utils.dp2px(30);
    private final int bottomRectHeight = (int) Utils.dp2px(90);

    /**
     * 内部设置项
     */
    private String mTips = "请眨眼";
    private int tipsFontColor = Color.BLACK;
    private float tipsFontSize = Utils.dp2px(20);
    // 口罩图片高宽比
    private float wearMaskHWRatio = 1f;
    /**
     * Stays null when decoding fails, and drawMask then skips the contour and draws only the two
     * bands.
     */
    private Bitmap wearMask;

    private int backgroundColor = Color.WHITE;
    /**
     * Snapshot written by saveOriginColor and read by resetOriginalColor, so a reset with no prior
     * save returns white.
     */
    private int mOriginalColor = Color.WHITE;

    private Paint mPaint;

    // 主线程 Handler，用于延迟回调动画结束
    private Handler mMainHandler;

    public CameraFaceMaskUpperBody(ViewGroup hostView, CameraSurfacePreview cameraSurfacePreview) {
        // The weak reference lets the host view be collected while this overlay is still
        // referenced.
        container = new WeakReference<>(hostView);
        this.cameraSurfacePreview = cameraSurfacePreview;
        uiConfig = UIConfigEntrance.get().getUIConfig();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // A decode exception is logged, not rethrown, so building the overlay still succeeds
        // without the contour image.
        try {
            wearMask = BitmapFactory.decodeResource(cameraSurfacePreview.getResources(), R.drawable.yoda_wear_contour);
        } catch (Exception e) {
            wearMask = null;
            LogTracker.trace(TAG, "wear mask bitmap exception = " + e.getMessage(), true);
        }

        // Bound to the main looper, so the end callback in startFaceDetectSuccessAnimation runs on
        // the main thread whichever thread starts it.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void drawMask(Canvas canvas) {
        // The size is read on every draw, so the bands follow the current preview size.
        int width = cameraSurfacePreview.getWidth();
        int height = cameraSurfacePreview.getHeight();

        mPaint.setColor(this.backgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, this.topRectHeight, mPaint);
        if (wearMask != null) {
            // wearMaskHWRatio is height over width, so the bitmap is scaled to fill this rect;
            // with ratio 1, width 1080 and a top band of 90 px it spans y 90 to 1170.
            Rect item = new Rect(0, this.topRectHeight, width, (int) (width * wearMaskHWRatio) + this.topRectHeight);
            canvas.drawBitmap(wearMask, null, item, mPaint);
        }
        mPaint.setColor(this.backgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The bottom band covers the last bottomRectHeight pixels; if that is 270 px on a 1920 px
        // preview, it fills y 1650 to 1920.
        canvas.drawRect(0, height - this.bottomRectHeight, width, height, mPaint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * No animation runs: scales, time and the update listener are ignored, and after a fixed 200
     * ms onAnimationEnd is called with a null Animator.
     */
    @Override
    public void startFaceDetectSuccessAnimation(final float scaleX, final float scaleY, long time, final
    Animator.AnimatorListener onAnimationEndListener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        if (null == mMainHandler) {
            return;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != onAnimationEndListener) {
                    onAnimationEndListener.onAnimationEnd(null);
                }
            }
        }, 200);
    }

    @Override
    public void setTargetAngle(float angle, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
    }

    @Override
    public void configFapButton(View.OnClickListener clickListener) {
        this.doConfigFaqButton(clickListener);
    }

    @Override
    public float getTipsTopMargin() {
        return this.tipsTopMargin;
    }

    @Override
    public int getTipsTextColor() {
        return this.tipsFontColor;
    }

    @Override
    public float getTipsFontSize() {
        return this.tipsFontSize;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the field changes; the new color shows at the next drawMask call.
        this.backgroundColor = color;
    }

    @Override
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public void saveOriginColor() {
        // Call before a temporary color change so resetOriginalColor can bring the earlier color
        // back.
        mOriginalColor = backgroundColor;
    }

    @Override
    public void resetOriginalColor() {
        backgroundColor = mOriginalColor;
    }

    @Override
    public float getViewfinderHeightRatio() {
        return viewFinderHeightRate;
    }

    @Override
    public float getViewfinderMarginTopRatio() {
        return viewFinderTopMarginRate;
    }

    @Override
    public float getViewfinderWidthRatio() {
        return viewFinderWidthRate;
    }
}
