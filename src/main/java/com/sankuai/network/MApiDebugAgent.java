/*
 * Debug settings for the request layer. Each setting is a getter with a matching setter, except
 * that the proxy host and port are set together in one call and addNextFail has no getter.
 */
package com.sankuai.network;

/**
 * The debug settings of the request layer: proxy, per-service debug domains, delay, failures and
 * user agent override.
 */
public interface MApiDebugAgent {
    String proxy();

    int proxyPort();

    void setProxy(String proxy, int proxyPort);

    String switchDomain();

    void setSwitchDomain(String switchDomain);

    String mapiDomain();

    void setMapiDomain(String mapiDomain);

    long delay();

    void setDelay(long delay);

    boolean failHalf();

    void setFailHalf(boolean fail);

    /**
     * Unlike the other setters, it has no paired getter to read its value back.
     */
    void addNextFail(int next);

    String bookingDebugDomain();

    void setBookingDebugDomain(String bookingDebugDomain);

    String tDebugDomain();

    void setTDebugDomain(String tDebugDomain);

    String payDebugDomain();

    void setPayDebugDomain(String payDebugDomain);

    String movieDebugDomain();

    void setMovieDebugDomain(String movieDebugDomain);

    /**
     * Its setter is declared apart from it, after the user agent pair.
     */
    String membercardDebugDomain();

    String newGADebugDomain();

    void setNewGADebugDomain(String newGADebugDomain);

    /**
     * The user agent override, which is separate from the per-service domains around it.
     */
    String userAgentDebug();

    void setUserAgentDebug(String userAgentDebug);

    void setMembercardDebugDomain(String membercardDebugDomain);

    String takeawayDebugDomain();

    void setTakeawayDebugDomain(String takeawayDebugDomain);

    String huihuiDebugDomain();

    void setHuihuiDebugDomain(String huihuiDebugDomain);

    String beautyDebugDomain();

    void setBeautyDebugDomain(String beautyDebugDomain);

    String locateDebugDomain();

    void setLocateDebugDomain(String locateDebugDomain);

    String configDebugDomain();

    void setConfigDebugDomain(String configDebugDomain);

    String pushDebugDomain();

    void setPushDebugDomain(String pushDebugDomain);

    /**
     * Here the setter comes before its getter.
     */
    void setMeituanDebugDomain(String meituanDebugDomain);

    String meituanDebugDomain();
}
