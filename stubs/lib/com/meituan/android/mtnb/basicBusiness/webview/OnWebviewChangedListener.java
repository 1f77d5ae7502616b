// Stand-in for the mtnb JS-bridge library: the web view settings a page asks for.
package com.meituan.android.mtnb.basicBusiness.webview;

public interface OnWebviewChangedListener {
    void onBackgroundColorChange(int color);

    void onScrollEnableChanged(int enable);

    void onBouncesEnableChanged(int enable);

    void onStatusBarStyleChanged(int charStyle);
}
