// Stands in for the debug-domain row widget of the network SDK's debug library: an edit field
// that shows one service's debug domain and gives back what is typed in it.
package com.sankuai.network.debug.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DebugDomainItem extends EditText {

    public DebugDomainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setDomain(String domain) {
        setText(domain == null ? "" : domain);
    }

    public String getCurrentDomain() {
        return getText().toString().trim();
    }
}
