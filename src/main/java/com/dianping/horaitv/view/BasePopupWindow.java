/*
 * PopupWindow base that keeps the creating Context for subclasses and shows the window centred,
 * with no offset, over an Activity's content view.
 */
package com.dianping.horaitv.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
    protected Context context;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void show(Activity activity) {
        this.showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }
}
