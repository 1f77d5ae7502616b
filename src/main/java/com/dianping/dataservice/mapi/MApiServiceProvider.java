package com.dianping.dataservice.mapi;

import android.content.SharedPreferences;

import com.dianping.apache.http.NameValuePair;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;

import java.util.List;

/**
 * What the app tells the mapi layer: headers for every request, the login token and the device's
 * union id.
 */
public abstract class MApiServiceProvider {
    public abstract List<NameValuePair> defaultHeaders();

    /**
     * Headers for one request on top of the default ones; none unless the app adds some.
     */
    public List<NameValuePair> additionalHeaders(Request request) {
        return null;
    }

    public abstract String token();

    public abstract String newToken();

    public abstract String unionid();

    /**
     * The device's uuid; none unless the app gives one.
     */
    public String uuid() {
        return null;
    }

    /**
     * Where the app keeps its network debug settings; none unless the app gives a store.
     */
    public SharedPreferences debugSharedPreferences() {
        return null;
    }

    /**
     * The device id the app sends; dpid(false) unless the app says otherwise.
     */
    public String dpid() {
        return dpid(false);
    }

    /**
     * The device id the verification service fingerprints; the union id unless the app says
     * otherwise.
     */
    public String dpid(boolean create) {
        return unionid();
    }

    /**
     * The app id, as NVGlobal was given it.
     */
    public int appid() {
        return NVGlobal.appId();
    }

    /**
     * The style of verification screens; 0 is the default one.
     */
    public int yodaStyleId() {
        return 0;
    }
}
