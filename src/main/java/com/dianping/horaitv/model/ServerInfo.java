package com.dianping.horaitv.model;

import com.dianping.horaitv.utils.Environment;

public class ServerInfo {
    public int code = 1002;
    public TvInfo tvInfo;
    public ServerInfo(String sn){
        // tvInfo pairs sn with Environment.versionCode() at construction time.
        tvInfo = new TvInfo(sn, Environment.versionCode());
    }



}
