/*
 * Gives views a focus highlight. Every setter goes through one helper that makes the view
 * focusable and installs a listener swapping between a highlight and the view's earlier
 * background.
 */
package com.dianping.horaitv.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Remote-control focus: a focused view gets a highlight background, and its own background back
 * when focus leaves.
 */
public class FocusabeUtil {

    private static final int FOCUSED_COLOR = 0xFFFF6633;

    public static void setBtnFocusedBg(View view) {
        setFocusedBackground(view, new ColorDrawable(FOCUSED_COLOR));
    }

    public static void setFcusedBg(View view) {
        setFocusedBackground(view, new ColorDrawable(FOCUSED_COLOR));
    }

    public static void setBtnFocusedBgWithDrawable(View view, int drawableRes) {
        if (view != null) {
            setFocusedBackground(view, view.getResources().getDrawable(drawableRes));
        }
    }

    private static void setFocusedBackground(View view, Drawable focused) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        // The normal background is captured at this call, so set it before calling. The new
        // listener replaces any earlier focus listener on the view.
        Drawable normal = view.getBackground();
        view.setOnFocusChangeListener((v, hasFocus) -> v.setBackground(hasFocus ? focused : normal));
    }
}
