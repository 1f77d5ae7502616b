/*
 * Provides a Dialog with a given content view in a centered, wrap-height window, plus a Builder
 * that inflates one of two layouts by MODE, keeps its views and offers chained setters. The
 * Builder constructor builds a CONFIRM dialog at once. setMode builds a new dialog and new views,
 * so changes made through setters beforehand are lost. Tip icons load asynchronously through
 * Picasso into up to four ImageViews laid out in two rows, and the load callbacks show or hide
 * each icon and its row. show only displays when the activity is alive and not finishing, and show
 * and dismiss swallow exceptions.
 */
package com.meituan.android.yoda.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommonDialog extends Dialog {

    public enum MODE {
        CONFIRM,
        WAITING
    }

    private static int default_width = 300;
    private static int default_height = 600;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, View view, int theme) {
        this(context, default_width, default_height, view, theme);
    }

    /**
     * Sets the content view, then centers the window and lets its height wrap the content.
     */
    public CommonDialog(Context context, int width, int height, View view, int theme) {
        super(context, theme);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    public static class Builder {
        private CommonDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private TextView mPositiveButton;
        private TextView mNegetiveButton;
        private LinearLayout mTipsIconsLayout;
        private List<ImageView> ivIconArr;
        private List<LinearLayout> iconLineArr;
        // 提示用的图标 url
        private List<String> mIcons;
        // 最大的icons数目
        private final int maxIcons = 4;
        // 每一行显示的icon数目
        private final int maxIconsEachLine = 2;
        // 提示用的图标 url，第一行的 imageview
        private ImageView iconTopLeft;
        private ImageView iconTopRight;
        private LinearLayout mTipsIconsLineTop;
        // 提示用的图标 url，第二行的 imageview
        private LinearLayout mTipsIconsLineBottom;
        private ImageView iconBottomLeft;
        private ImageView iconBottomRight;
        private TextView mDivider;
        private MODE mode = MODE.CONFIRM;

        private WeakReference<Activity> mActivityWeakReference;

        /**
         * With a null activity nothing is built: mDialog and the view fields stay null, getDialog
         * returns null and show does nothing.
         */
        public Builder(Activity activity) {
            if (activity == null) {
                return;
            }
            mActivityWeakReference = new WeakReference<>(activity);
            // Building the CONFIRM layout here gives the setters views to work on right after
            // construction.
            this.setMode(activity, MODE.CONFIRM);
        }

        /**
         * 根据不同的mode设置不同的布局和尺寸
         */
        public Builder setMode(Context context, MODE mode) {
            // A null context or mode keeps the current dialog; otherwise each call creates a new
            // CommonDialog without dismissing the previous one.
            if (context == null || null == mode) {
                return this;
            }
            if (mode == MODE.CONFIRM) {
                this.initConfirmDialog(context);
            } else if (mode == MODE.WAITING) {
                this.initWaitingDialog(context);
            }
            return this;
        }

        /**
         * 设置标题
         *
         * @param textSizeInSp 单位：sp
         */
        public Builder setTile(String title, float textSizeInSp) {
            // The title is made visible here, so a layout that hides it by default still shows it
            // once a title is set.
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(title);
                mTitle.setTextSize(textSizeInSp);
            }

            return this;
        }

        /**
         * 设置详情
         *
         * @param textSizeInSp 单位：sp
         */
        public Builder setMessage(String message, float textSizeInSp) {
            if (mMessage != null) {
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(message);
                mMessage.setTextSize(textSizeInSp);
            }

            return this;
        }

        /**
         * 设置确定按钮
         *
         * @param textSizeInSp    单位：sp
         */
        public Builder setPositiveButton(String text, int textSizeInSp, View.OnClickListener onClickListener) {
            // The divider is shared with the negative button, so both the button and the divider
            // must exist for anything to change.
            if (mPositiveButton != null && mDivider != null) {
                mPositiveButton.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);

                mPositiveButton.setText(text);
                mPositiveButton.setTextSize(textSizeInSp);
                mPositiveButton.setOnClickListener(onClickListener);
            }

            return this;
        }

        /**
         * 设置取消按钮
         *
         * @param textSizeInSp    单位：sp
         */
        public Builder setNegativeButton(String text, int textSizeInSp, View.OnClickListener onClickListener) {
            if (mNegetiveButton != null && mDivider != null) {
                mNegetiveButton.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);

                mNegetiveButton.setText(text);
                mNegetiveButton.setTextSize(textSizeInSp);
                mNegetiveButton.setOnClickListener(onClickListener);
            }

            return this;
        }

        public Builder disablePositiveButton() {
            // Hiding the divider here also removes it from beside a negative button that is still
            // shown.
            if (mPositiveButton != null && mDivider != null) {
                mPositiveButton.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }

            return this;
        }

        public Builder setTitleVisibility(int visibility) {
            if (mTitle != null) {
                mTitle.setVisibility(visibility);
            }

            return this;
        }

        public Builder setMessageVisibility(int visibility) {
            if (mMessage != null) {
                mMessage.setVisibility(visibility);
            }

            return this;
        }

        /**
         * 设置对勾对叉的图标 url
         */
        public Builder setTipsIcons(List<String> icons) {
            // A null or empty list hides every icon, both rows and the tips layout instead of
            // loading anything.
            if (icons == null || icons.isEmpty()) {
                this.clearTipsIcons();
                return this;
            }
            mIcons = icons;
            this.mTipsIconsLayout.setVisibility(View.VISIBLE);

            // size 大于4的时候，只取前四个
            for (int i = 0; i < icons.size() && i < maxIcons; ++i) {
                String url = icons.get(i);
                boolean isValidUrl = !TextUtils.isEmpty(url);
                // An empty url starts no load, so that ImageView keeps whatever visibility it
                // already had.
                if (isValidUrl) {
                    try {
                        // The load is asynchronous; each icon and its row become visible only in
                        // ImageLoadCallback.onSuccess.
                        Picasso.with(mDialog.getContext())
                                .load(url)
                                .into(this.ivIconArr.get(i), new ImageLoadCallback(i));
                    } catch (Exception e) {
                        // 如果图片加载出现异常，那么设置该位置的ImageView隐藏
                        this.ivIconArr.get(i).setVisibility(View.GONE);
                        // A failure while starting the request hides only that icon; the loop goes
                        // on with the next url.
                        e.printStackTrace();
                    }
                }
            }
            // 设置 icons content description
            String contentDescriptionStr = Utils.getString(R.string.yoda_face_verify_tips_icon_content_des);
            // Runs after mIcons is set, which setTipsIconContentDescription requires before it
            // changes anything.
            this.setTipsIconContentDescription(contentDescriptionStr);
            // 有提示图标时，同时设置 message
            String failTips = Utils.getString(R.string.yoda_face_verify_fail_tips);
            // The fail-tips message is shown whenever at least one icon url was supplied, even
            // before any icon has loaded.
            return this.setMessage(failTips, Utils.dp2px(14));
        }

        /**
         * 设置提示图标的 content description
         */
        public Builder setTipsIconContentDescription(String contentDescription) {
            // mIcons is set only by a non-empty setTipsIcons call, and clearTipsIcons does not
            // reset it, so the description can still be applied after the icons were cleared.
            if (mIcons == null || mIcons.isEmpty()) {
                return this;
            }
            if (mTipsIconsLayout != null) {
                this.mTipsIconsLayout.setContentDescription(contentDescription);
                // Marking the layout important for accessibility makes it a single announced
                // element carrying this description.
                this.mTipsIconsLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            return this;
        }

        /**
         * 清理icons 及相关的view的可见度
         */
        private void clearTipsIcons() {
            // 隐藏所有图标
            for (ImageView view : this.ivIconArr) {
                // All four ImageViews are hidden, not just those that had urls.
                view.setVisibility(View.GONE);
            }
            // 隐藏所有图标行
            for (LinearLayout view : this.iconLineArr) {
                view.setVisibility(View.GONE);
            }
            // tip 布局
            this.mTipsIconsLayout.setVisibility(View.GONE);
            // 设置为空的 content description
            this.mTipsIconsLayout.setContentDescription("");
        }

        public Builder disableNegetiveButton() {
            if (mNegetiveButton != null && mDivider != null) {
                mNegetiveButton.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }

            return this;
        }

        public CommonDialog getDialog() {
            return mDialog;
        }

        public boolean isShowing() {
            if (null == mDialog) {
                return false;
            }
            // Returns false when no dialog was built, for example after a null activity.
            return mDialog.isShowing();
        }

        public Builder dismiss() {
            if (mDialog != null) {
                try {
                    // Any exception from dismiss is dropped, so callers can call this freely; it
                    // returns the builder for chaining.
                    mDialog.dismiss();
                } catch (Exception e) {
                    // 忽略 dismiss 时的异常
                }
            }
            return this;
        }

        public Builder show() {
            try {
                if (mActivityWeakReference != null) {
                    Activity activity = mActivityWeakReference.get();
                    // Showing a dialog on a finished or finishing activity fails at the window
                    // manager, so it is skipped; any other Throwable from show is dropped too.
                    if (activity != null && !activity.isFinishing()) {
                        mDialog.show();
                    }
                }
            } catch (Throwable ignored) {
                // 忽略 show 时的异常
            }
            return this;
        }

        /**
         * 初始化 dialog 的通用设置
         */
        private void initConfirmDialog(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.yoda_common_dialog_layout, null);
            mTitle = (TextView) layout.findViewById(R.id.title);
            mMessage = (TextView) layout.findViewById(R.id.message);
            // tips icon的layout
            mTipsIconsLayout = (LinearLayout) layout.findViewById(R.id.tips_icons_layout);

            // 第一行布局
            mTipsIconsLineTop = (LinearLayout) layout.findViewById(R.id.icon_line_1);
            // 第二行布局
            mTipsIconsLineBottom = (LinearLayout) layout.findViewById(R.id.icon_line_2);

            // 2*2个图标的状态
            iconTopLeft = (ImageView) layout.findViewById(R.id.icon_top_left);
            iconTopRight = (ImageView) layout.findViewById(R.id.icon_top_right);
            iconBottomLeft = (ImageView) layout.findViewById(R.id.icon_bottom_left);
            iconBottomRight = (ImageView) layout.findViewById(R.id.icon_bottom_right);

            // The row list index equals the icon index divided by maxIconsEachLine, so rows must
            // be added top then bottom.
            iconLineArr = new ArrayList<>();
            iconLineArr.add(mTipsIconsLineTop);
            iconLineArr.add(mTipsIconsLineBottom);

            ivIconArr = new ArrayList<>();
            // This order must match the index mapping used by setTipsIcons and ImageLoadCallback.
            ivIconArr.add(iconTopLeft);
            ivIconArr.add(iconTopRight);
            ivIconArr.add(iconBottomLeft);
            ivIconArr.add(iconBottomRight);


            mPositiveButton = (TextView) layout.findViewById(R.id.confirm);
            mNegetiveButton = (TextView) layout.findViewById(R.id.cancel);
            mDivider = (TextView) layout.findViewById(R.id.divider);

            mDialog = new CommonDialog(context, layout, R.style.dialog);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);

            // With both set to false, neither an outside touch nor back closes the dialog; only
            // code or button handlers can.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
        }

        /**
         * 初始化 dialog 的通用等待框设置
         */
        private void initWaitingDialog(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.yoda_waiting_dialog_layout, null);
            // Only mMessage is replaced here; the title, button, divider and icon fields keep
            // pointing at views of the layout built before.
            mMessage = (TextView) layout.findViewById(R.id.message);
            mDialog = new CommonDialog(context, layout, R.style.dialog);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // Unlike the confirm layout, the waiting box has a fixed 180 by 140 dp size.
            wl.width = (int) Utils.dp2px(180);
            wl.height = (int) Utils.dp2px(140);
            wl.gravity = Gravity.CENTER;
            window.setAttributes(wl);

            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
        }

        private class ImageLoadCallback implements Callback {
            /**
             * Position of the icon in ivIconArr, fixed when the load request is made.
             */
            private int iconIndex;

            public ImageLoadCallback(int iconIndex) {
                this.iconIndex = iconIndex;
            }

            @Override
            public void onSuccess() {
                ImageView iv = ivIconArr.get(iconIndex);
                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                }
                // 显示对应行
                iconLineArr.get(iconIndex / maxIconsEachLine).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // 如果图片加载失败，设置该位置的imageview 隐藏
                ImageView iv = ivIconArr.get(iconIndex);
                if (iv != null) {
                    iv.setVisibility(View.GONE);
                }

                // 如果所有的imageview都隐藏了，那么设置 message view 隐藏
                boolean noIcons = true;
                // Visibility is checked at the moment of this error, and onSuccess never shows the
                // message again, so a later successful load leaves it hidden.
                for (ImageView image : ivIconArr) {
                    if (image != null && image.getVisibility() == View.VISIBLE) {
                        noIcons = false;
                    }
                }
                if (noIcons) {
                    setMessageVisibility(View.GONE);
                }
            }
        }
    }
}
