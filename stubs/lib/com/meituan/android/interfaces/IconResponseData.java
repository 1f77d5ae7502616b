// Stand-in for the mtnb JS-bridge library: one toolbar icon a page asks for.
package com.meituan.android.interfaces;

public class IconResponseData {
    private final String text;
    private final String jsResponse;

    public IconResponseData(String text, String jsResponse) {
        this.text = text;
        this.jsResponse = jsResponse;
    }

    public String getText() {
        return text;
    }

    public String getJsResponse() {
        return jsResponse;
    }
}
