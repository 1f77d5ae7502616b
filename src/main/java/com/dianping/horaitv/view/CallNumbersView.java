/*
 * Shows up to four called numbers in fixed TextViews, or a placeholder text when nobody is being
 * called. init inflates the layout and collects the four number views in order. It lays them out
 * horizontally in landscape and vertically in portrait. setTextColor stores the global and queue
 * colors. updateCurrentCallNumberList then colors each shown number with the queue color when one
 * is set, and otherwise with the item's own color.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.CallingInfo;

import java.util.ArrayList;
import java.util.List;

public class CallNumbersView extends LinearLayout {
    TextView viewNoCallNumber;
    ViewGroup layoutCallNumber;

    /**
     * Holds text_call_number_1 to text_call_number_4 in that order; item i of the calling list
     * goes to view i.
     */
    List<TextView> callNumberViewList;

    //全局文本颜色
    int textColor;
    //队列文本颜色
    int queueTextColor;

    public CallNumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallNumbersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CallNumbersView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_numbers, this, true);
        layoutCallNumber = (ViewGroup) findViewById(R.id.layout_call_number);
        viewNoCallNumber = (TextView) findViewById(R.id.view_no_call_number);
        int[] viewIdList = new int[]{R.id.text_call_number_1, R.id.text_call_number_2, R.id.text_call_number_3, R.id.text_call_number_4};
        callNumberViewList = new ArrayList<>();
        for (int viewId : viewIdList) {
            callNumberViewList.add((TextView) findViewById(viewId));
        }
        if (BaseCommonUtils.isLandScape()) {
            //横屏用水平显示
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            //竖屏用垂直显示
            setOrientation(LinearLayout.VERTICAL);
        }

    }

    public void updateCurrentCallNumberList(final List<CallingInfo> callingInfoList) {
        // All four slots are hidden at the start of each update, so slots left over from a longer
        // previous list disappear.
        for (TextView eachTextView : callNumberViewList) {
            eachTextView.setVisibility(INVISIBLE);
        }
        if (callingInfoList == null || callingInfoList.size() == 0) {
            viewNoCallNumber.setVisibility(VISIBLE);
            layoutCallNumber.setVisibility(GONE);
        } else {
            viewNoCallNumber.setVisibility(GONE);
            layoutCallNumber.setVisibility(VISIBLE);
            for (int i = 0; i < callingInfoList.size(); i++) {
                CallingInfo callingInfo = callingInfoList.get(i);
                TextView textView = callNumberViewList.get(i);
                textView.setVisibility(VISIBLE);
                textView.setText(callingInfo.callNumber);
                // Color.parseColor throws IllegalArgumentException on an unknown format.
                // callNumberColor must therefore be a string such as "#FF0000", even when the
                // queue color overrides it.
                int color = Color.parseColor(callingInfo.callNumberColor);
                // A queue color of 0 counts as unset. With queueTextColor 0 and callNumberColor
                // "#FF0000" the text is red, while any nonzero queue color wins, so fully
                // transparent cannot be chosen here.
                if (queueTextColor != 0) {
                    color = queueTextColor;
                }
                textView.setTextColor(color);
            }
        }
    }

    public void setTextColor(int textColor, int queueTextColor) {
        this.textColor = textColor;
        this.queueTextColor = queueTextColor;
        for (TextView eachView : callNumberViewList) {
            // Applied at once even when queueTextColor is 0. The next update then gives visible
            // numbers their item's own color.
            eachView.setTextColor(queueTextColor);
        }
        viewNoCallNumber.setTextColor(textColor);
    }
}
