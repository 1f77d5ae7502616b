// Stand-in for the mtnb JS-bridge library: a text prompt a page asks for.
package com.meituan.android.mtnb.system;

public class PromptMessage {
    public String title;
    public String message;
    public String okButton;
    public String cancelButton;
    public String placeHolder;
}
