/*
 * Wraps a single Snackbar and configures it through chained calls that each return the same
 * builder. Each constructor resolves a host view (a given view, an Activity's content view, a
 * PopupWindow's content view or a Dialog's decor view) and hands it to init, which creates the
 * Snackbar and rounds its background. Most setters reach into the Snackbar's view and change the
 * message TextView found by R.id.snackbar_text, or insert extra child views around it. When init
 * declines to create a Snackbar, every later call does nothing, and show() is meant to come last,
 * after styling.
 */
package com.sankuai.meituan.android.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SnackbarBuilder {
    /**
     * Display type values passed unchanged to Snackbar.setShowType through showType().
     */
    public static final int TYPE_TOAST = 1;
    public static final int TYPE_SNACK_BAR = 2;

    /**
     * Duration values passed unchanged to Snackbar.make and Snackbar.setDuration.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /**
     * Corner radius in dp, not pixels; it is converted with dp2px before use, so at a density of
     * 2.0 it becomes 12 px.
     */
    private static final int DEFAULT_RADIUS = 6;

    /**
     * Stays null when init returns early, and every public method checks it first so the builder
     * degrades to a set of no-ops.
     */
    private Snackbar snackbar;

    /**
     * Selectors for changeMessagePadding telling it which single side of the message padding to
     * replace; only their distinctness matters.
     */
    private static final int PADDING_TOP = 1;
    private static final int PADDING_LEFT = 2;
    private static final int PADDING_BOTTOM = 3;
    private static final int PADDING_RIGHT = 4;

    public static SnackbarBuilder builder(View view, CharSequence text, int duration) {
        return new SnackbarBuilder(view, text, duration);
    }

    public static SnackbarBuilder builder(@NonNull Activity activity, CharSequence text, int duration) {
        return new SnackbarBuilder(activity, text, duration);
    }

    public static SnackbarBuilder builder(@NonNull PopupWindow popupWindow, CharSequence text, int duration) {
        return new SnackbarBuilder(popupWindow, text, duration);
    }

    public static SnackbarBuilder builder(@NonNull Dialog dialog, CharSequence text, int duration) {
        return new SnackbarBuilder(dialog, text, duration);
    }

    public SnackbarBuilder(@NonNull View view, CharSequence text, int duration) {
        init(view, text, duration);
    }

    public SnackbarBuilder(@NonNull Activity activity, CharSequence text, int duration) {
        // The Activity's android.R.id.content view is the host; if the content view is not found,
        // init gets null and no Snackbar is created.
        init(activity.findViewById(android.R.id.content), text, duration);
    }

    public SnackbarBuilder(@NonNull PopupWindow popupWindow, CharSequence text, int duration) {
        init(popupWindow.getContentView(), text, duration);
    }

    public SnackbarBuilder(@NonNull Dialog dialog, CharSequence text, int duration) {
        Window window = dialog.getWindow();
        // Any missing piece, a null window, decor view or text, leaves snackbar null instead of
        // throwing.
        if (window != null && window.getDecorView() != null && text != null) {
            init(window.getDecorView(), text, duration);
        }
    }

    private void init(View view, CharSequence text, int duration) {
        // Null or empty text also skips creation, so an empty message never produces a Snackbar.
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
      snackbar = Snackbar.make(view, text, duration, Gravity.CENTER);
        //默认圆角为6
       setRadius(dp2px(view.getContext(), DEFAULT_RADIUS));
    }

    public static int dp2px(@NonNull Context context, float dpValue) {
        // The float result of applyDimension is truncated by the int cast, e.g. 6 dp at density
        // 2.75 gives 16.5 and returns 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 设置是否添加到根View上
     *
     * @param addToDecorView
     */
    public SnackbarBuilder addToRootView(boolean addToDecorView) {
        if (snackbar != null) {
            // The flag is forwarded as is; where the Snackbar attaches is decided by Snackbar
            // itself.
            snackbar.addToRootView(addToDecorView);
        }
        return this;
    }

    /**
     * 圆角
     *
     * @param radius
     * @return
     */
    public SnackbarBuilder setRadius(float radius) {
        if (snackbar != null) {
            // getRadiusDrawable either returns the current GradientDrawable background itself, so
            // the radius is changed in place, or builds a new one that then replaces the
            // background.
            GradientDrawable gradientDrawable = getRadiusDrawable(snackbar.getView().getBackground());
            if (gradientDrawable != null) {
                // Negative radii are clamped to 0, giving square corners.
                gradientDrawable.setCornerRadius(radius <= 0 ? 0 : radius);
                // setBackground exists from API 16; older devices use the deprecated
                // setBackgroundDrawable, which takes the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    snackbar.getView().setBackground(gradientDrawable);
                } else {
                    snackbar.getView().setBackgroundDrawable(gradientDrawable);
                }
            }
        }
        return this;
    }

    private GradientDrawable getRadiusDrawable(Drawable defaultDrawable) {
        // Starts as a blank drawable; it is kept only when the background is neither a
        // GradientDrawable nor a ColorDrawable, including when there is no background at all, and
        // in that case no color is set on it.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (defaultDrawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) defaultDrawable;
        } else if (defaultDrawable instanceof ColorDrawable) {
            // A plain color background is turned into a GradientDrawable of the same color so that
            // it can take a corner radius.
            gradientDrawable.setColor(((ColorDrawable) defaultDrawable).getColor());
        }
        return gradientDrawable;
    }

    /**
     * 设置显示类型 TYPE_TOAST 或 TYPE_SNACK_BAR
     *
     * @param type
     * @return
     */
    public SnackbarBuilder showType(int type) {
        if (snackbar != null) {
            snackbar.setShowType(type);
        }
        return this;
    }

    /**
     * 设置背景颜色 int
     *
     * @param backgroundColor 0xffffffff
     * @return
     */
    public SnackbarBuilder setBackgroundColor(int backgroundColor) {
        if (snackbar != null) {
            // View.setBackgroundColor installs a ColorDrawable unless the background already is
            // one, which drops any rounding; the next line turns it back into a rounded
            // GradientDrawable.
            snackbar.getView().setBackgroundColor(backgroundColor);
            // Always re-applies the 6 dp default, so a custom radius set earlier is lost; call
            // setRadius after this to keep another radius.
            setRadius(dp2px(snackbar.getView().getContext(), DEFAULT_RADIUS));
        }
        return this;
    }

    /**
     * 设置背景颜色 String
     *
     * @param backgroundColor 可以是 #ffffffff
     * @return
     */
    public SnackbarBuilder setBackgroundColor(String backgroundColor) {
        if (snackbar != null) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for a string it cannot parse.
            snackbar.getView().setBackgroundColor(Color.parseColor(backgroundColor));
            setRadius(dp2px(snackbar.getView().getContext(), DEFAULT_RADIUS));
        }
        return this;
    }

    /**
     * 设置背景drawable
     *
     * @param drawableId
     * @return
     */
    public SnackbarBuilder setBackgroundResource(int drawableId) {
        if (snackbar != null) {
            // Unlike the color setters, this does not re-apply a corner radius; the drawable
            // resource is used as given.
            snackbar.getView().setBackgroundResource(drawableId);
        }
        return this;
    }

    /**
     * 设置消息文字padding
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return
     */
    public SnackbarBuilder setMessagePadding(int left, int top, int right, int bottom) {
        if (snackbar != null) {
            View view = snackbar.getView();
            // Assumes the Snackbar view holds a TextView with id snackbar_text; without it the
            // cast result is null and setPadding throws.
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setPadding(left, top, right, bottom);
        }
        return this;
    }

    /**
     * 设置左右padding
     *
     * @param left
     * @param right
     * @return
     */
    public SnackbarBuilder setMessageHorizontalPadding(int left, int right) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // Keeps the current top and bottom as compound padding, which also counts space taken
            // by any compound drawables, then writes them back as plain padding.
            textView.setPadding(left, textView.getCompoundPaddingTop(), right, textView.getCompoundPaddingBottom());
        }
        return this;
    }

    /**
     * 设置上下padding
     *
     * @param top
     * @param bottom
     * @return
     */
    public SnackbarBuilder setMessageVertialPadding(int top, int bottom) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // Same approach as the horizontal variant, keeping left and right from the compound
            // padding values.
            textView.setPadding(textView.getCompoundPaddingLeft(), top, textView.getCompoundPaddingRight(), bottom);
        }
        return this;
    }

    /**
     * 设置消息文字颜色 int
     *
     * @param messageColor 颜色值 0xff000000
     * @return
     */
    public SnackbarBuilder messageColor(int messageColor) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(messageColor);
        }
        return this;
    }

    /**
     * 设置消息文字颜色 String
     *
     * @param messageColor 可以是 #ffffffff
     * @return
     */
    public SnackbarBuilder messageColor(String messageColor) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor(messageColor));
        }
        return this;
    }

    /**
     * 设置消息文字大小
     *
     * @param size
     * @return
     */
    public SnackbarBuilder setMessageTextSize(int size) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // TextView.setTextSize(float) interprets the value in scaled pixels (sp), so the size
            // follows the user's font scale.
            textView.setTextSize(size);
        }
        return this;
    }

    public SnackbarBuilder setMessageLineSpaceExtra(float lineSpaceExtra, float lineSpaceMultiplier) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // The first argument is extra spacing in pixels and the second a multiplier;
            // TextView's defaults are 0 and 1.
            textView.setLineSpacing(lineSpaceExtra, lineSpaceMultiplier);
        }
        return this;
    }

    /**
     * 设置动作Action颜色
     *
     * @param actionColor
     * @return
     */
    public SnackbarBuilder actionColor(int actionColor) {
        if (snackbar != null) {
            View view = snackbar.getView();
            Button button = (Button) view.findViewById(R.id.snackbar_action);
            button.setTextColor(actionColor);
        }
        return this;
    }

    /**
     * 设置消息文字居中 API>=17
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Deprecated
    public SnackbarBuilder messageCenter() {
        // setTextAlignment exists only from API 17, so on older devices the call returns without
        // changing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (snackbar != null) {
                View view = snackbar.getView();
                TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                // TEXT_ALIGNMENT_GRAVITY makes alignment follow the gravity set on the next line.
                textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                textView.setGravity(Gravity.CENTER);
            }
        }
        return this;
    }

    private SnackbarBuilder addView(View view, int index) {
        if (snackbar != null) {
            // The Snackbar's view must be a SnackbarLayout here; index 0 puts a child before the
            // message and the child count puts it after.
            SnackbarLayout snackbarLayout = (SnackbarLayout) snackbar.getView();
            snackbarLayout.addView(view, index);
        }
        return this;
    }

    private void changeMessagePadding(int padding, int type) {
        if (snackbar == null) {
            return;
        }
        // Each call replaces only the chosen side and re-reads the other three, so successive
        // calls for different sides build up; an unknown type falls through the switch and leaves
        // the padding unchanged.
        View textview = snackbar.getView().findViewById(R.id.snackbar_text);
        switch (type) {
            case PADDING_BOTTOM:
                textview.setPadding(
                        textview.getPaddingLeft(),
                        textview.getPaddingTop(),
                        textview.getPaddingRight(),
                        padding);
                break;
            case PADDING_LEFT:
                textview.setPadding(
                        padding,
                        textview.getPaddingTop(),
                        textview.getPaddingRight(),
                        textview.getPaddingBottom());

                break;
            case PADDING_RIGHT:
                textview.setPadding(
                        textview.getPaddingLeft(),
                        textview.getPaddingTop(),
                        padding,
                        textview.getPaddingBottom());
                break;
            case PADDING_TOP:
                textview.setPadding(
                        textview.getPaddingLeft(),
                        padding,
                        textview.getPaddingRight(),
                        textview.getPaddingBottom());
                break;
        }
    }

    /**
     * 在左边增加一个View
     *
     * @param view
     * @return
     */
    public SnackbarBuilder addLeftView(View view) {
        // The view must not be null, since its context is read before any snackbar check; if
        // snackbar is null the padding and add steps below do nothing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap between the added view and the message is made by the message's left padding,
        // not by a margin on the added view.
        changeMessagePadding(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin_mt), PADDING_LEFT);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        // Index 0 puts the view before all existing children, so in a horizontal layout it shows
        // to the left of the message.
        addView(view, 0);
        return this;
    }

    public SnackbarBuilder addRightView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        changeMessagePadding(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin_mt), PADDING_RIGHT);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        // Inserting at the current child count appends the view as the last child, to the right of
        // the message in a horizontal layout.
        addView(view, getSnackbarChildViewCount());
        return this;
    }

    /**
     * 在顶部增加一个View
     *
     * @param view
     * @return
     */
    public SnackbarBuilder addTopView(View view) {
        if (snackbar == null) {
            return this;
        }
        // Switching to vertical also centers the message and resets the Snackbar gravity to CENTER
        // through setOrientation, so any earlier setGravity is overridden.
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin separates the view from the Snackbar's top edge, while the message's top
        // padding below separates the message from the view.
        params.topMargin = view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        changeMessagePadding(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding_mt), PADDING_TOP);
        changeMessagePadding(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt), PADDING_BOTTOM);
        view.setLayoutParams(params);
        // Keeps a vertical icon-and-text Snackbar from shrinking below the icon_minwidth dimension
        // when the message is short.
        snackbar.getView().setMinimumWidth(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth_mt));
        addView(view, 0);
        return this;
    }

    /**
     * 在底部添加一个View
     *
     * @param view
     * @return
     */
    public SnackbarBuilder addBottomView(View view) {
        if (snackbar == null) {
            return this;
        }
        // Mirrors addTopView: the message gets the icon gap as bottom padding and the outer
        // vertical padding on top, and the view is appended last.
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        changeMessagePadding(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding_mt), PADDING_BOTTOM);
        changeMessagePadding(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt), PADDING_TOP);
        view.setLayoutParams(params);
        snackbar.getView().setMinimumWidth(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth_mt));
        addView(view, getSnackbarChildViewCount());
        return this;
    }

    /**
     * Same as addBottomView but every value comes from the caller in pixels; all four message
     * padding sides and the view's bottom margin are replaced, and only the minimum width still
     * comes from a dimension resource.
     */
    public SnackbarBuilder addBottomView(View view, int paddingLeft, int paddingTop
            , int paddingRight, int paddingBottom, int viewMargin) {
        if (snackbar == null) {
            return this;
        }
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = viewMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        changeMessagePadding(paddingLeft, PADDING_LEFT);
        changeMessagePadding(paddingTop, PADDING_TOP);
        changeMessagePadding(paddingRight, PADDING_RIGHT);
        changeMessagePadding(paddingBottom, PADDING_BOTTOM);
        view.setLayoutParams(params);
        snackbar.getView().setMinimumWidth(view.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth_mt));
        addView(view, getSnackbarChildViewCount());
        return this;
    }

    /**
     * Returns 0 when no Snackbar exists, so it is safe to call as an insert index even then.
     */
    public int getSnackbarChildViewCount() {
        if (snackbar != null) {
            ViewGroup snackbarLayout = (ViewGroup) snackbar.getView();
            return snackbarLayout.getChildCount();
        }
        return 0;
    }

    /**
     * 设置Orientation
     *
     * @param orientation 0为水平，1为垂直
     * @return
     */
    public SnackbarBuilder setOrientation(int orientation) {
        if (snackbar != null) {
            View view = snackbar.getView();
            // Does nothing unless the Snackbar's view is a SnackbarLayout; the message's layout
            // params are assumed to be LinearLayout.LayoutParams for the cast to succeed.
            if (view instanceof SnackbarLayout) {
                SnackbarLayout snackbarLayout = (SnackbarLayout) view;
                TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(params);
                snackbarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                // This always moves the Snackbar to Gravity.CENTER, so callers wanting another
                // position must call setGravity after any setOrientation or addTop/BottomView
                // call.
                setGravity(Gravity.CENTER);
                // Values follow LinearLayout: HORIZONTAL is 0 and VERTICAL is 1, as the javadoc
                // states.
                snackbarLayout.setOrientation(orientation);
            }
        }
        return this;
    }

    /**
     * 设置margin <!-- 最外层的间距设置-->
     *
     * @param margin
     * @return
     */
    public SnackbarBuilder margins(int margin) {
        if (snackbar != null) {
            // Delegates with the same value on all four sides; e.g. margins(8) equals margins(8,
            // 8, 8, 8).
            return margins(margin, margin, margin, margin);
        }
        return this;
    }

    /**
     * 最外层的间距设置
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return
     */
    public SnackbarBuilder margins(int left, int top, int right, int bottom) {
        if (snackbar != null) {
            View view = snackbar.getView();
            // Layout params are usually null until the view has a parent, so when they are null or
            // not MarginLayoutParams the margins are skipped and only a warning is logged.
            if (view.getLayoutParams() instanceof  ViewGroup.MarginLayoutParams) {
                snackbar.setMargins(left, top, right, bottom);
            } else {
                Log.w("SnackbarBuilder", "the LayoutParams of view is not instanceof " +
                        "MarginLayoutParams");
            }
        }
        return this;
    }

    /**
     * 消失
     *
     * @return
     */
    public SnackbarBuilder dismiss() {
        if (snackbar != null) {
            // Safe to call before show; when no Snackbar exists it simply returns this.
            snackbar.dismiss();
        }
        return this;
    }

    /**
     * 设置消息文字
     *
     * @param message
     * @return
     */
    public SnackbarBuilder setMessage(String message) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // Replaces the message after construction; unlike init this does not reject null or
            // empty text.
            textView.setText(message);
        }
        return this;
    }

    /**
     * 设置显示位置
     *
     * @param gravity
     * @return
     */
    public SnackbarBuilder setGravity(int gravity) {
        if (snackbar != null) {
            snackbar.setGravity(gravity);
        }
        return this;
    }

    /**
     * 设置显示时间
     *
     * @param duration
     * @return
     */
    public SnackbarBuilder setDuration(int duration) {
        if (snackbar != null) {
            snackbar.setDuration(duration);
        }
        return this;
    }

    /**
     * 是否已经显示
     *
     * @return
     */
    public boolean isShown() {
        if (snackbar != null) {
            // Returns false when no Snackbar was created, since nothing can be on screen.
            return snackbar.isShown();
        }
        return false;
    }

    /**
     * return Snackbar 的显示时间
     */
    public int getDuration() {
        if (snackbar != null) {
            // Returns 0 when no Snackbar exists, which matches the LENGTH_LONG value rather than a
            // separate "none" value.
            return snackbar.getDuration();
        }
        return 0;
    }

    /**
     * return SnackbarLayout
     */
    public View getView() {
        if (snackbar != null) {
            // Callers must handle null here, which is returned whenever init skipped creating the
            // Snackbar.
            return snackbar.getView();
        }
        return null;
    }

    /**
     * 开始展示Snackbar
     */
    public void show() {
        if (snackbar != null) {
            // Styling calls made after show still act on the same view, but layout changes then
            // depend on the view being laid out again.
            snackbar.show();
        }
    }

    /**
     * 设置消息文字最大宽度
     */
    public SnackbarBuilder setMaxWidth(int maxWidth) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // The maximum width is in pixels; use dp2px to convert a dp value first.
            textView.setMaxWidth(maxWidth);
        }
        return this;
    }

    /**
     * 设置文字是否单行显示
     *
     * @param singleLine
     * @return
     */
    public SnackbarBuilder setSingleLine(boolean singleLine) {
        if (snackbar != null) {
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            // Passing true limits the message to one line; passing false lets it wrap.
            textView.setSingleLine(singleLine);
        }
        return this;
    }
}
