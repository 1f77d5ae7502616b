/*
 * Shows a message view over the screen and removes it after a set time. make builds a
 * SnackbarLayout holding the text, with wrap-content layout params; the setters adjust those
 * params, the duration, the show animation and where the view attaches. show finds a parent (the
 * root view, or the nearest FrameLayout at or above the anchor), adds the view once, animates it
 * in and posts hide. dismiss cancels that post and detaches the view. All calls touch views, so
 * they belong on the thread that owns the anchor.
 */
package com.sankuai.meituan.android.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message shown over the screen for a while: added to the nearest FrameLayout above the given
 * view (or to the window's decor view), removed when its time is up. Durations as in
 * SnackbarBuilder: LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or milliseconds.
 */
public class Snackbar {
    private static final long SHORT_MILLIS = 1500;
    private static final long LONG_MILLIS = 2750;

    private final View anchor;
    private final SnackbarLayout view;
    private final FrameLayout.LayoutParams params;
    private int duration;
    private boolean addToRootView;
    /**
     * Any value other than SnackbarBuilder.TYPE_TOAST gets the slide-up animation in show.
     */
    private int showType = SnackbarBuilder.TYPE_SNACK_BAR;
    /**
     * One Runnable instance, so the removeCallbacks calls in show and dismiss match the one
     * postDelayed queued.
     */
    private final Runnable hide = this::dismiss;

    private Snackbar(View anchor, CharSequence text, int duration, int gravity) {
        this.anchor = anchor;
        this.duration = duration;
        view = new SnackbarLayout(anchor.getContext());
        ((TextView) view.findViewById(R.id.snackbar_text)).setText(text);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        view.setLayoutParams(params);
    }

    public static Snackbar make(View view, CharSequence text, int duration, int gravity) {
        return new Snackbar(view, text, duration, gravity);
    }

    public View getView() {
        return view;
    }

    public void addToRootView(boolean addToRootView) {
        this.addToRootView = addToRootView;
    }

    /** SnackbarBuilder.TYPE_TOAST fades in; TYPE_SNACK_BAR slides up. */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        params.setMargins(left, top, right, bottom);
        // Set again so the view lays out with the new margins; setGravity does the same for
        // gravity.
        view.setLayoutParams(params);
    }

    public void setGravity(int gravity) {
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isShown() {
        return view.getParent() != null && view.isShown();
    }

    public void show() {
        ViewGroup parent = findParent();
        if (parent == null) {
            return;
        }
        // Added only while detached, so calling show on a shown snackbar replays the animation and
        // restarts the timer instead of adding the view a second time.
        if (view.getParent() == null) {
            parent.addView(view, params);
        }
        if (showType == SnackbarBuilder.TYPE_TOAST) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200).start();
        } else {
            // Starts 48dp below its place and slides up over 200 ms.
            view.setTranslationY(SnackbarBuilder.dp2px(view.getContext(), 48));
            view.animate().translationY(0).setDuration(200).start();
        }
        // Drops a hide queued by an earlier show, so the time counts from this call.
        view.removeCallbacks(hide);
        if (duration != SnackbarBuilder.LENGTH_INDEFINITE) {
            // LENGTH_SHORT maps to 1500 ms and LENGTH_LONG to 2750 ms; any other value is taken as
            // milliseconds, so 4000 hides the view after four seconds.
            long millis = duration == SnackbarBuilder.LENGTH_SHORT ? SHORT_MILLIS
                    : duration == SnackbarBuilder.LENGTH_LONG ? LONG_MILLIS : duration;
            view.postDelayed(hide, millis);
        }
    }

    public void dismiss() {
        view.removeCallbacks(hide);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private ViewGroup findParent() {
        if (addToRootView) {
            View root = anchor.getRootView();
            return root instanceof ViewGroup ? (ViewGroup) root : null;
        }
        // The walk starts at the anchor itself, so an anchor that is a FrameLayout becomes the
        // parent; it ends at a parent that is not a View, and the null returned then makes show do
        // nothing.
        View current = anchor;
        while (current != null) {
            if (current instanceof FrameLayout) {
                return (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return null;
    }
}
