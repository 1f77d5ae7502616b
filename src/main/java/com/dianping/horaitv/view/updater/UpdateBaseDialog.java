/*
 * Base dialog for the update screens. It shows only when its context is an Activity that is not
 * finishing. Exceptions thrown while showing or dismissing the window are printed and dropped. The
 * style constructor, which every subclass here uses, also routes cancel events to the empty
 * onCancel hook.
 */
package com.dianping.horaitv.view.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class UpdateBaseDialog extends Dialog implements DialogInterface.OnCancelListener {

    protected Context mContext;

    /**
     * Unlike the style constructor, this one registers no cancel listener.
     */
    public UpdateBaseDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public UpdateBaseDialog(Context context, int id) {
        super(context, id);
        this.mContext = context;
        setOnCancelListener(this);
    }

    /**
     * Only positive sizes are applied, so zero or MATCH_PARENT (-1) leaves that dimension as it
     * was.
     */
    protected void setDialogSize(int width, int height) {
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (width > 0) {
            params.width = width;
        }

        if (height > 0) {
            params.height = height;
        }
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        // With a plain Context or a finishing Activity, show does nothing and the dialog stays
        // hidden.
        if (!isActivityValid()) {
            return;
        }
        if (!isShowing()) {
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private boolean isActivityValid() {
        if (mContext != null && mContext instanceof Activity) {
            return !(((Activity) mContext).isFinishing());
        }
        return false;
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from the window is printed and swallowed instead of reaching the
            // caller.
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
