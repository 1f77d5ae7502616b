/*
 * Builds a small dialog entirely in code: the Builder writes title, content, button texts and
 * listener straight into one fragment's fields, and onCreateView lays them out vertically when
 * shown. Clicks go to the listener together with this fragment, so the listener decides whether to
 * dismiss.
 */
package com.meituan.epassport.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title, a text and one or two buttons; a button shows only when it has text.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Left and right follow the order the buttons are added to the row, left first.
     */
    public interface OnDialogBtnClickListener {
        void onLeftBtnClick(View view, DialogFragment dialogFragment);

        void onRightBtnClick(View view, DialogFragment dialogFragment);
    }

    private String mTitle;
    private String mContent;
    private String mLeftText;
    private String mRightText;
    private OnDialogBtnClickListener mListener;

    public static class Builder {
        /**
         * Each Builder wraps exactly one fragment, so build returns the same instance every time
         * and setters called after build still change it.
         */
        private final SimpleDialogFragment mFragment = new SimpleDialogFragment();

        public Builder setTitle(String title) {
            mFragment.mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            mFragment.mContent = content;
            return this;
        }

        public Builder setLeftBtnText(String text) {
            mFragment.mLeftText = text;
            return this;
        }

        public Builder setRightBtnText(String text) {
            mFragment.mRightText = text;
            return this;
        }

        public Builder setOnBtnClickListener(OnDialogBtnClickListener listener) {
            mFragment.mListener = listener;
            return this;
        }

        public SimpleDialogFragment build() {
            return mFragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of addView gives the layout: title, then content, then the button row, which
        // stays empty when both button texts are null or empty.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        TextView content = new TextView(getContext());
        content.setText(mContent);
        LinearLayout buttons = new LinearLayout(getContext());
        root.addView(title);
        root.addView(content);
        root.addView(buttons);
        // The left button exists only for non-empty text, so setting just the right text gives a
        // single button.
        if (!TextUtils.isEmpty(mLeftText)) {
            Button left = new Button(getContext());
            left.setText(mLeftText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing listener makes the button do nothing; the dialog is not dismissed
                    // here.
                    if (mListener != null) {
                        mListener.onLeftBtnClick(v, SimpleDialogFragment.this);
                    }
                }
            });
            buttons.addView(left);
        }
        if (!TextUtils.isEmpty(mRightText)) {
            Button right = new Button(getContext());
            right.setText(mRightText);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the left button: with no listener nothing happens.
                    if (mListener != null) {
                        mListener.onRightBtnClick(v, SimpleDialogFragment.this);
                    }
                }
            });
            buttons.addView(right);
        }
        return root;
    }
}
