/*
 * Abstract base for the overlays of the face-check camera; subclasses implement the drawing,
 * animation, colour, tip-style and viewfinder-ratio methods. It is a SurfaceHolder.Callback whose
 * callbacks the subclasses supply. For them it holds the host view weakly, the preview surface and
 * a JSON UI config. doConfigFaqButton() is a helper subclasses can call.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The mask drawn over the camera preview of the face check: the viewfinder, its tips and colours.
 */
public abstract class CameraFaceMask implements SurfaceHolder.Callback {
    private static final String FAQ_TAG = "yoda_face_faq";

    /**
     * Held weakly so the mask does not keep the host views alive; the FAQ helper does nothing when
     * this is unset or cleared.
     */
    protected WeakReference<ViewGroup> container;
    protected CameraSurfacePreview cameraSurfacePreview;
    protected JSONObject uiConfig;

    public abstract void drawMask(Canvas canvas);

    public abstract void startFaceDetectSuccessAnimation(float scaleX, float scaleY, long time,
                                                         Animator.AnimatorListener onAnimationEndListener,
                                                         ValueAnimator.AnimatorUpdateListener animatorUpdateListener);

    public abstract void setTargetAngle(float angle, ValueAnimator.AnimatorUpdateListener animatorUpdateListener);

    public abstract void configFapButton(View.OnClickListener clickListener);

    public abstract float getTipsTopMargin();

    public abstract int getTipsTextColor();

    public abstract float getTipsFontSize();

    public abstract void setBackgroundColor(int color);

    public abstract int getBackgroundColor();

    public abstract void saveOriginColor();

    public abstract void resetOriginalColor();

    public abstract float getViewfinderHeightRatio();

    public abstract float getViewfinderMarginTopRatio();

    public abstract float getViewfinderWidthRatio();

    /**
     * Puts a "?" (FAQ) button into the host view, once, calling the listener when pressed.
     */
    protected void doConfigFaqButton(View.OnClickListener clickListener) {
        ViewGroup host = container == null ? null : container.get();
        if (host == null) {
            return;
        }
        // The tag lets a repeated call find the earlier button, so the host gets only one FAQ
        // button.
        View faq = host.findViewWithTag(FAQ_TAG);
        if (faq == null) {
            TextView button = new TextView(host.getContext());
            button.setText("?");
            button.setTag(FAQ_TAG);
            // Added last, so it is drawn above earlier children, with the host's default layout
            // params.
            host.addView(button);
            faq = button;
        }
        // Runs for a found or a new button alike, so a later call replaces the listener.
        faq.setOnClickListener(clickListener);
    }
}
