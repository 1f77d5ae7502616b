/*
 * Wraps an AlertDialog that shows a spinner, optionally with text, and delays its appearance.
 * Builder.newInstance picks a horizontal or iOS-style builder, setContent may add a text view, and
 * build creates the dialog tied weakly to the activity. show posts a message to a main-looper
 * handler 100 ms ahead. The handler shows the dialog only if it is still hidden and the activity
 * is alive, and dismiss removes that pending message first, so a dismiss within the delay means
 * the dialog never appears.
 */
package com.meituan.android.yoda.widget.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * 显示进度条对话框，上面有内容
 */
public final class ProgressDialog {

    /**
     * Style values for Builder.newInstance; any other value falls back to the iOS style.
     */
    public static final int STYLE_HORIZONTAL = 0;
    public static final int STYLE_IOS = 1;

    private static final int MSG_SHOW_PROGRESS_DIALOG = 11;
    /**
     * Delay in milliseconds between show and the dialog actually appearing.
     */
    private static final int TIME_DELAYED = 100;
    private AlertDialog mAlertDialog;
    /**
     * Weak so a pending show message does not keep the activity alive; build always uses the
     * constructor that sets it.
     */
    private WeakReference<Activity> mActivityWeakReference;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Checks isShowing again because the dialog may have been shown in the meantime.
            if (msg.what == MSG_SHOW_PROGRESS_DIALOG && !isShowing()) {
                try {
                    Activity activity = mActivityWeakReference.get();
                    // Skips showing when the activity was collected or is finishing; an exception
                    // from show is printed, not thrown.
                    if (activity != null && !ViewUtil.isActivityFinishing(activity)) {
                        mAlertDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private ProgressDialog(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
        // Taps outside do not close it, while the builders still allow the back key through
        // setCancelable(true).
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    private ProgressDialog(AlertDialog alertDialog, Activity activity) {
        this(alertDialog);
        mActivityWeakReference = new WeakReference<>(activity);
    }


    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    /**
     * 显示对话框，延时100ms显示
     */
    public void show() {
        // Repeated calls during the delay queue no extra messages: at most one show is pending.
        if (!isShowing() && !mHandler.hasMessages(MSG_SHOW_PROGRESS_DIALOG)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG), TIME_DELAYED);
        }
    }

    /**
     * 关闭对话框
     */
    public boolean dismiss() {
        // Removing the pending message first means a dismiss within 100 ms of show cancels it.
        // Returns true only when a visible dialog was closed.
        mHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        if (isShowing()) {
            mAlertDialog.dismiss();
            return true;
        }

        return false;
    }


    public abstract static class Builder {
        protected Activity mContext;
        protected AlertDialog.Builder mDialogBuilder;
        protected LinearLayout mParent;
        protected TextView mContentTextView;

        /**
         * Style 0 gives a HorizontalBuilder tinted with the configured primary color; 1 or any
         * other value gives an IOSBuilder.
         */
        public static Builder newInstance(Activity context, @IntRange(from = 0, to = 1) int style) {
            Builder builder;
            switch (style) {
                case STYLE_HORIZONTAL:
                    builder = new HorizontalBuilder(context, UIConfigEntrance.get().getPrimaryColor());
                    break;
                case STYLE_IOS:
                default:
                    builder = new IOSBuilder(context);
                    break;
            }
            return builder;
        }

        protected Builder(Activity context) {
            mContext = context;
        }

        public Builder setContent(String content) {
            // Null or empty content leaves the builder unchanged and adds no text view.
            if (TextUtils.isEmpty(content)) {
                return this;
            }

            // Adds a text view on the first call, or when the current one has no parent; later
            // calls reuse it and only replace the text.
            if (mContentTextView == null || mContentTextView.getParent() == null) {
                addContentTextView();
            }

            if (mContentTextView != null) {
                mContentTextView.setText(content);
            }

            return this;
        }

        abstract Builder addContentTextView();

        public ProgressDialog build() {
            // Passes the activity so the delayed show can check whether it is still alive.
            return new ProgressDialog(mDialogBuilder.create(), mContext);
        }

    }

    /**
     * 水平转的进度条
     */
    private static class HorizontalBuilder extends Builder {
        /**
         * Converted from dp once, when the class loads.
         */
        private static final int PADDING_LR = (int) Utils.dp2px(30);
        private static final int PADDING_TB = (int) Utils.dp2px(20);

        private HorizontalBuilder(@NonNull Activity context, int primaryColor) {
            super(context);
            mParent = new LinearLayout(mContext);
            mParent.setOrientation(LinearLayout.HORIZONTAL);
            mParent.setGravity(Gravity.CENTER_VERTICAL);
            // Lays out the spinner and then the text side by side, centred vertically.
            mParent.setPadding(PADDING_LR, PADDING_TB, PADDING_LR, PADDING_TB);

            mDialogBuilder = new AlertDialog.Builder(context).setCancelable(true).setView(mParent);

            ProgressBar progressBar = new ProgressBar(context);
            ViewUtil.setProgressBarColor(progressBar, primaryColor);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            mParent.addView(progressBar, params);
        }

        @Override
        Builder addContentTextView() {
            mContentTextView = new AppCompatTextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // A left margin equal to the side padding separates the text from the spinner.
            params.leftMargin = PADDING_LR;
            mParent.addView(mContentTextView, params);
            return this;
        }
    }

    /**
     * IOS风格的进度条
     */
    private static class IOSBuilder extends Builder {
        private static final int PADDING_LR = (int) Utils.dp2px(30);
        private static final int PADDING_TB = (int) Utils.dp2px(15);
        private static final int PADDING_LR_NO_TEXT = PADDING_LR;
        private static final int PADDING_TB_NO_TEXT = PADDING_TB + (int) Utils.dp2px(10);

        private IOSBuilder(@NonNull Activity context) {
            super(context);
            mParent = new LinearLayout(mContext);
            mParent.setOrientation(LinearLayout.VERTICAL);
            mParent.setGravity(Gravity.CENTER_HORIZONTAL);

            mDialogBuilder = new AlertDialog.Builder(context, R.style.YodaAlertDialogStyle_IOSLoading)
                    .setCancelable(true)
                    .setView(mParent);

            // The spinner layout is inflated without a parent and then added with wrap_content
            // size.
            ViewGroup ios = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.yoda_layout_progress, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            mParent.addView(ios, params);
        }

        @Override
        Builder addContentTextView() {
            //ios style needs no text view, so do nothing
            return this;
        }
    }
}
