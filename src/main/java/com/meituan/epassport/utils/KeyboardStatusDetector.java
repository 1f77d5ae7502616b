/*
 * Watches a view's layout passes and tells the listener only when the judged keyboard state flips,
 * not on every pass. Registration and the listener setter return the detector so calls chain, and
 * the state starts as hidden.
 */
package com.meituan.epassport.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the visible height of a view's window.
 */
public class KeyboardStatusDetector {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean keyboardVisible);
    }

    private KeyboardVisibilityListener mVisibilityListener;
    private boolean mKeyboardVisible;

    public KeyboardStatusDetector registerActivity(Activity activity) {
        return registerView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public KeyboardStatusDetector registerView(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int height = view.getRootView().getHeight();
                // The keyboard counts as shown when more than a quarter of the root height lies
                // below the visible frame: with a 2000-pixel root and a visible bottom of 1400,
                // 600 > 500 so it is shown; a root of zero height never counts as shown.
                boolean shown = height > 0 && height - visible.bottom > height / 4;
                if (shown != mKeyboardVisible) {
                    mKeyboardVisible = shown;
                    if (mVisibilityListener != null) {
                        mVisibilityListener.onVisibilityChanged(shown);
                    }
                }
            }
        });
        return this;
    }

    public KeyboardStatusDetector setmVisibilityListener(KeyboardVisibilityListener listener) {
        mVisibilityListener = listener;
        return this;
    }
}
