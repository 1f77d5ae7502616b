/*
 * Declares the app, device, user and build identity that a network monitor reads, plus a fallback
 * implementation whose answers are placeholders.
 */
package com.sankuai.meituan.kernel.net.base;

/**
 * The app identity the network monitors report; the app registers it through
 * NetAnalyseInfoSingleton.setAnalyseInfos. DEFAULT stands while none is set.
 */
public interface IAnalyseInfos {

    int appId();

    String UUID();

    String deviceId();

    long userId();

    String versionName();

    int versionCode();

    String channel();

    /**
     * Placeholder answers: appId is -1, userId and versionCode are 0, and every String method
     * returns null, so readers must allow null strings.
     */
    IAnalyseInfos DEFAULT = new IAnalyseInfos() {
        @Override
        public int appId() {
            return -1;
        }

        @Override
        public String UUID() {
            return null;
        }

        @Override
        public String deviceId() {
            return null;
        }

        @Override
        public long userId() {
            return 0;
        }

        @Override
        public String versionName() {
            return null;
        }

        @Override
        public int versionCode() {
            return 0;
        }

        @Override
        public String channel() {
            return null;
        }
    };
}
