/*
 * Holds separate read and write switches with per-model version blacklists, plus a list of regex
 * strings; VersionBean pairs a model with a version string.
 */
package com.meituan.android.clipboard.config;

import java.util.List;

public class ClipboardConfig {
    public boolean writeSwitch;
    public List<VersionBean> writeBlackList;
    public boolean readSwitch;
    public List<VersionBean> readBlackList;
    @Deprecated
    public boolean allModelEnable;
    @Deprecated
    public List<VersionBean> beanList;
    public List<String> regexList;

    public static class VersionBean {
        public String model;
        public String version;
    }
}
