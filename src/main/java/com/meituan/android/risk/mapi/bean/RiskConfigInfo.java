package com.meituan.android.risk.mapi.bean;

import java.util.List;

/**
 * The risk config (JSON): hosts and URLs to sign or not, and where the risk component is on.
 */
public class RiskConfigInfo {
    public List<String> white_host;
    public List<String> black_host;
    public List<String> black_url;
    public Available available;

    public static class Available {
        public boolean mt;
        public boolean mapi;
    }
}
