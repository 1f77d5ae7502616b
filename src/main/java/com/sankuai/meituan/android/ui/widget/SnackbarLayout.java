package com.sankuai.meituan.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The snackbar's own view: the message (R.id.snackbar_text) and an action button
 * (R.id.snackbar_action, hidden until the builder sets one) on a dark rounded-able background.
 */
public class SnackbarLayout extends LinearLayout {

    public SnackbarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = SnackbarBuilder.dp2px(context, 12);
        setPadding(padding * 2, padding, padding * 2, padding);
        setBackground(new ColorDrawable(Color.parseColor("#CC000000")));

        TextView text = new TextView(context);
        text.setId(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        addView(text);

        Button action = new Button(context);
        action.setId(R.id.snackbar_action);
        action.setVisibility(View.GONE);
        addView(action);
    }
}
