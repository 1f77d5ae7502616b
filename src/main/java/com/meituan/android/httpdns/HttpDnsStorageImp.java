/*
 * Keeps HTTP DNS string values by key in the storage center's "httpdns" area, using the context
 * given at construction.
 */
package com.meituan.android.httpdns;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

public class HttpDnsStorageImp implements IHttpDnsStorage {
    private Context context = null;

    public HttpDnsStorageImp(Context context){
        this.context = context;
    }

    @Override
    public String getValue(String key) {
        // Missing keys fall back to the empty-string default.
        return getCIPStorageCenter(this.context).getString(key,"");
    }

    @Override
    public boolean saveValue(String key, String value) {
        return getCIPStorageCenter(this.context).setString(key, value);
    }

    public static CIPStorageCenter getCIPStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, "httpdns", 2);
    }
}
