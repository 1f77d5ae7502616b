/*
 * Holds a width and height read from a JSON object; a null object leaves both fields unchanged.
 */
package com.meituan.android.yoda.bridge.knb.message;

import android.support.annotation.Keep;

import com.dianping.titansmodel.apimodel.InitAPIModel;

import org.json.JSONObject;

@Keep
public class WindowResizeParam implements InitAPIModel {

    public int width;
    public int height;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // optInt yields 0 when a key is missing or not numeric.
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
    }
}
