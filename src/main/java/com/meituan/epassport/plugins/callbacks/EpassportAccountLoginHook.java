package com.meituan.epassport.plugins.callbacks;

import android.app.Activity;
import android.widget.EditText;

/**
 * Lets the host act on the account form's fields; the default does nothing.
 */
public class EpassportAccountLoginHook {
    public void onEditTextCreatedHook(Activity activity, EditText... editTexts) {
    }

    public void onEditTextClick(Activity activity, EditText editText) {
    }
}
