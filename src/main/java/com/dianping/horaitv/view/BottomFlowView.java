/*
 * Shows one line of endlessly scrolling marquee text, inflated from its own layout into this
 * RelativeLayout. show sets the text and makes the bar visible, and hide removes it from layout.
 * setFontSize changes the dip size kept in currentFontSize, which show reapplies on each real
 * update.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;

public class BottomFlowView extends RelativeLayout {
    private TextView textView;
    private String textValue;
    /**
     * Text size in dip; it stays 50 until setFontSize changes it.
     */
    private int currentFontSize = 50;

    public BottomFlowView(Context context) {
        super(context);
        initd(context);
    }

    public BottomFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initd(context);
    }

    public BottomFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initd(context);
    }

    private void initd(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.bottom_flow_view_layout, this);
        textView = (TextView) findViewById(R.id.message);
    }

    public void show(String message) {
        // A hidden bar or a different text falls through. Calling show with the same message after
        // hide makes the bar visible again.
        if (getVisibility() == VISIBLE && TextUtils.equals(textValue, message)) {
            //已在显示且内容没有变化，无需重新设置
            return;
        }
        textValue = message;

        setVisibility(VISIBLE);
        textView.setText(message);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine(true);

        //明确设置为Selected，这样滚动才会开始
        textView.setSelected(true);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        // A repeat limit of -1 scrolls the marquee forever.
        textView.setMarqueeRepeatLimit(-1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setFontSize(int fontSize){
        // Skips a redundant setTextSize, and with it a relayout, when the size is unchanged.
        if(currentFontSize==fontSize){
            return;
        }
        currentFontSize=fontSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
    }
}
