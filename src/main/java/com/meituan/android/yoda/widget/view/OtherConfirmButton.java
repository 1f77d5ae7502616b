/*
 * Sets up a BaseButton with the common button style that reports a fixed bid string. performView
 * assigns that bid and writes a statistics view event through StatisticsModel. getBid and
 * performView use the same literal, so both must change together.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.model.StatisticsModel;

public class OtherConfirmButton extends BaseButton {

    public OtherConfirmButton(Context context) {
        this(context,null);
    }

    public OtherConfirmButton(Context context, AttributeSet attrs) {
        this(context,attrs, R.style.YodaBase_CommonButton);
    }

    public OtherConfirmButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates to the parent; it adds no drawing.
        super.onDraw(canvas);
    }

    @Override
    public String getBid() {
        return "b_xrl5o12c";
    }

    @Override
    public void performView() {
        setBid("b_xrl5o12c");
        StatisticsModel.create(this).writeMV();
    }

}
