// Stand-in for the mtnb JS-bridge library: the cities a page asks about.
package com.meituan.android.mtnb.geo;

public interface OnGetCityListener {
    int getCurCityId();

    int getLocCityId();

    String getCurCityName();

    String getLocCityName();
}
