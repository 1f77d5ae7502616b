// Stand-in for the mtnb JS-bridge library: a change of the current city.
package com.meituan.android.mtnb.geo;

public interface OnCityChangedListener {
    void onCityChanged(long id);
}
