// Stand-in for the mtnb JS-bridge library: showing a page's prompt and reading its text.
package com.meituan.android.mtnb.system;

import android.content.DialogInterface;

public interface OnPromptListener {
    void onPrompt(PromptMessage promptMessage, DialogInterface.OnClickListener submitCallback,
                  DialogInterface.OnClickListener cancelCallback);

    String onGetPromptMessage();
}
