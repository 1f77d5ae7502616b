/*
 * Static helpers for Android views and windows: they give views ids, tint progress bars, color the
 * status bar, measure text, show and hide the soft keyboard, check whether an activity is still
 * alive, shrink text to fit its parent, and read screen and status-bar sizes. Three static fields
 * cache the screen size, the effective screen size and the status-bar height after the first
 * lookup, and every caller in the process shares them. getEffectiveScreenWH is built from the two
 * other cached values, so once a cache is filled, the Context passed to later calls is not used.
 */
package com.meituan.android.yoda.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewUtil {

    /**
     * Filled on the first getScreenWH call; later calls return this same array, so any change a
     * caller makes to it is seen by every later caller.
     */
    private static int[] mScreenWH;
    private static int[] mEffectiveScreenWH;
    /**
     * Zero means not found yet, so on a device without the resource the lookup runs again on every
     * call.
     */
    private static int mSystemStatusBarHeight;

    public static void ensureViewId(View view) {
        if (view != null && view.getId() == View.NO_ID) {
            // Below API 17 generateViewId does not exist, so the view keeps NO_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setId(View.generateViewId());
            }
        }
    }

    public static int getViewIdentity(View view) {
        if (view == null) {
            return View.NO_ID;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        // Below API 17 an unset id stays NO_ID, so the view's hashCode is returned; that value is
        // never set as the view's id.
        return view.getId() != View.NO_ID ? view.getId() : view.hashCode();
    }

    @SuppressLint("NewApi")
    public static void setProgressBarColor(ProgressBar progressBar, int color) {
        // API 21 and 22 tint the existing drawable in place; other levels get a tinted copy from
        // BitmapUtil.tint, which replaces the indeterminate drawable only when it is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // android 5.0&5.1: tint the drawable directly
            Drawable drawable = progressBar.getIndeterminateDrawable();
            drawable.setTint(color);
        } else {
            Drawable resUpDrawable = progressBar.getIndeterminateDrawable();
            Drawable upDrawable = BitmapUtil.tint(resUpDrawable, color, PorterDuff.Mode.SRC_IN);
            if (upDrawable != null) {
                progressBar.setIndeterminateDrawable(upDrawable);
            }
        }
    }

    @UiThread
    public static void setSystemStatusBarColor(Window window, @ColorInt int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, translucency is cleared and the layout extends behind the
                // status bar, so the window paints the bar itself in the given color.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat has no setStatusBarColor, so the bar is made translucent and a colored
                // View as tall as the status bar is pinned to the top of the decor view; each call
                // adds one more such view.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View topShadow = new View(window.getContext());
                ViewGroup group = (ViewGroup) window.getDecorView();

                int statusBarHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
                lp.gravity = Gravity.TOP;
                topShadow.setLayoutParams(lp);
                topShadow.setBackgroundColor(color);
                group.addView(topShadow);
            }
        } catch (Throwable ignore) {
        }
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Returns 0 when the platform dimen is missing; unlike getSystemStatusBarHeight, the
        // result is not cached.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            result = resources.getDimensionPixelSize(id);
        }
        return result;
    }

    public static float getTextHeight(Paint paint) {
        // Ascent is negative and descent positive, so with ascent -20 and descent 5 the result is
        // 15.
        return -(paint.descent() + paint.ascent());
    }

    /**
     * 获取字符串在屏幕上所渲染的实际字符高度
     */
    @Deprecated
    public static int getTextHeight(TextPaint textPaint, String text) {
        Rect rect = new Rect();
        return getTextHeight(textPaint, text, rect);
    }

    public static int getTextHeight(TextPaint textPaint, String text, Rect rect) {
        // Fills rect with the tight bounds of the drawn glyphs, so a caller can reuse one Rect
        // across calls; text must not be null.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    public static void showKeyboard(@NonNull View view) {
        try {
            Context context = view.getContext().getApplicationContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        } catch (Throwable ignore) {
        }
    }

    public static void hideKeyboard(@NonNull View view) {
        try {
            Context context = view.getContext().getApplicationContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 检查键盘是不是开着的
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Throwable ignore) {
        }
    }

    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing; isDestroyed is checked only on API 17 and later.
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static void resizeTextView(final TextView textView) {
        if (textView == null || textView.getParent() == null || textView.getPaint() == null
                || TextUtils.isEmpty(textView.getText())) {
            return;
        }
        final ViewGroup parent = (ViewGroup) textView.getParent();
        final String oldText = textView.getText().toString();
        // Posted so the parent has been laid out and has a width; the text is captured before
        // posting, so a later text change is not what gets measured.
        textView.post(() -> {
            final int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (parentWidth <= 0) {
                return;
            }
            // 逐步缩小字号，直到文字宽度不超过父布局的可用宽度
            while (textView.getPaint().measureText(oldText) > parentWidth) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 1);
            }
        });
    }

    public static int[] getScreenWH(Context context) {
        // The metrics of the first Context are kept, so later changes to the display size are not
        // picked up.
        if (mScreenWH != null) {
            return mScreenWH;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mScreenWH = new int[] {displayMetrics.widthPixels, displayMetrics.heightPixels};
        return mScreenWH;
    }

    // 获取当前的系统状态栏高度
    public static int getSystemStatusBarHeight(Context context) {
        if (mSystemStatusBarHeight > 0) {
            return mSystemStatusBarHeight;
        }

        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            mSystemStatusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return mSystemStatusBarHeight;
    }

    // 屏幕高度减去系统状态栏高度
    @Deprecated
    public static int[] getEffectiveScreenWH(Context context) {
        // For example, a 1080x1920 screen with a 63px status bar gives {1080, 1857}.
        if (mEffectiveScreenWH != null) {
            return mEffectiveScreenWH;
        }
        int[] screenWH = getScreenWH(context);
        mEffectiveScreenWH = new int[] {screenWH[0], screenWH[1] - getSystemStatusBarHeight(context)};
        return mEffectiveScreenWH;
    }

    // 获得色彩深度
    @Deprecated
    public static int getColorDepth(Activity activity) {
        int format = activity.getWindow().getAttributes().format;
        return 24;
    }

    /**
     * 设置软键盘显示模式
     *
     * @param window 要改变显示特性的window
     * @param mode 显示模式
     */
    public static void setWindowSoftInput(@Nullable Window window, int mode) {
        // A null window is ignored.
        if (window != null) {
            window.setSoftInputMode(mode);
        }
    }

    @UiThread
    public static void setEditTextCursorColor(EditText editText, @ColorInt int color) {
    }

}
