// Stand-in for the mtnb JS-bridge library: the page's title, navigation and icon requests to the screen.
package com.meituan.android.interfaces;

import java.util.List;

public interface JsViewListener {
    void onOpen(String url, String animation);

    void onClose(String animation);

    void onSetTitle(String title, String response);

    void onSetHtmlTitle(String title, String response);

    void onSetIcon(List<IconResponseData> iconResponseDatas);

    void onNavigationBarHidden(int hidden);
}
