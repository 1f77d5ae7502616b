/*
 * Holds the outcome of one ping run: the target, a success flag, the kept output text, and the
 * average round-trip time and packet loss, both stored as text. PingUtils fills it in.
 */
package com.dianping.horai.locallan.connect;

public class PingResult {

    private String url; // 需要ping的IP
    private boolean isSuccess;
    private String info; // ping的结果
    private String avg;// 时间
    private String packageLoss;// 丢包率

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setPackageLoss(String packageLoss) {
        this.packageLoss = packageLoss;
    }

    public String getAvg() {
        return avg;
    }

    public String getPackageLoss() {
        return packageLoss;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getFormatLoss() {
        try {
            // Parses the stored loss text as an integer; a null or non-integer value such as
            // "12.5" yields 0.
            return Integer.valueOf(packageLoss);
        } catch (Exception e) {
            return 0;
        }
    }
}
