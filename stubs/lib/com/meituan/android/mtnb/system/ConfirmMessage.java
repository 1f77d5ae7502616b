// Stand-in for the mtnb JS-bridge library: a confirm dialog a page asks for.
package com.meituan.android.mtnb.system;

public class ConfirmMessage {
    public String title;
    public String message;
    public String okButton;
    public String cancelButton;
}
