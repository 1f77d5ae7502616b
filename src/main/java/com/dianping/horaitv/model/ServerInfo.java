/*
 * Connection reply payload: code starts as Constants.CODE_CONNECT_SUCCESS, and the constructor
 * builds a TvInfo from sn and Environment.versionCode().
 */
package com.dianping.horaitv.model;

import com.dianping.horaitv.utils.Constants;
import com.dianping.horaitv.utils.Environment;

public class ServerInfo {
    public int code = Constants.CODE_CONNECT_SUCCESS;
    public TvInfo tvInfo;
    public ServerInfo(String sn){
        tvInfo = new TvInfo(sn, Environment.versionCode());
    }



}
