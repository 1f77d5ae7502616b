package com.meituan.epassport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The "keep password" check box of the login page.
 */
public class BizCheckBox extends CheckBox {
    public BizCheckBox(Context context) {
        super(context);
    }

    public BizCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
