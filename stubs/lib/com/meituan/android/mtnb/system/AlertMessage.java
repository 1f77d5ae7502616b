// Stand-in for the mtnb JS-bridge library: an alert a page asks for.
package com.meituan.android.mtnb.system;

public class AlertMessage {
    public String title;
    public String message;
    public String button;
}
