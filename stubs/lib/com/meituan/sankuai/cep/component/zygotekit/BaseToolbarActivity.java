// Stand-in for the zygotekit UI library's toolbar activity: a title bar (back button, title,
// right text) above the screen's content, built in code.
package com.meituan.sankuai.cep.component.zygotekit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseToolbarActivity extends AppCompatActivity {

    private LinearLayout mToolbar;
    private ImageView mBackButton;
    private TextView mTitle;
    private TextView mRightView;

    /**
     * The toolbar's look, chosen by builder().
     */
    public static class UIParams {
        final int titleSize;
        final int toolbarTextColor;

        UIParams(Builder b) {
            titleSize = b.titleSize;
            toolbarTextColor = b.toolbarTextColor;
        }

        public static class Builder {
            private int titleSize = 18;
            private int toolbarTextColor;

            public Builder titleSize(int sp) {
                titleSize = sp;
                return this;
            }

            /** A colour resource id. */
            public Builder toolbarTextColor(int colorRes) {
                toolbarTextColor = colorRes;
                return this;
            }
        }
    }

    protected UIParams.Builder builder() {
        return new UIParams.Builder();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the layout under a toolbar (or alone when withToolbar is false).
     */
    protected void initContentView(int layoutId, boolean withToolbar) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        UIParams params = new UIParams(builder());
        mToolbar = new LinearLayout(this);
        mToolbar.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(this);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitle = new TextView(this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.titleSize);
        mRightView = new TextView(this);
        if (params.toolbarTextColor != 0) {
            mTitle.setTextColor(ContextCompat.getColor(this, params.toolbarTextColor));
            mRightView.setTextColor(ContextCompat.getColor(this, params.toolbarTextColor));
        }
        mToolbar.addView(mBackButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mToolbar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mToolbar.addView(mRightView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mToolbar.setVisibility(withToolbar ? View.VISIBLE : View.GONE);
        root.addView(mToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutId, content, true);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public void setToolbarTitle(int stringId) {
        mTitle.setText(stringId);
    }

    public void setToolbarTitleSize(int sp) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setToolbarTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setToolbarBackground(int color) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(color);
        }
    }

    public void setBackButtonImage(int drawableId) {
        mBackButton.setImageResource(drawableId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        if (mBackButton != null) {
            mBackButton.setOnClickListener(listener);
        }
    }

    public void setRightViewText(int stringId) {
        mRightView.setText(stringId);
    }

    public void setRightViewTextSize(int sp) {
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setRightViewTextColor(int colorRes) {
        mRightView.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    public void setRightClickListener(View.OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }
}
