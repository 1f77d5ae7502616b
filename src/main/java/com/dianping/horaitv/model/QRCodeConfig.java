/*
 * BaseInfo message carrying a single showQRCode string, read and written through its getter and
 * setter.
 */
package com.dianping.horaitv.model;

public class QRCodeConfig extends BaseInfo {

    String showQRCode;

    public String getShowQRCode() {
        return showQRCode;
    }

    public void setShowQRCode(String showQRCode) {
        this.showQRCode = showQRCode;
    }
}
