/*
 * Remembers one server IP in a lazily created singleton and persists it as JSON through SpUtil
 * under the key "ip". addIp only updates memory, and onSave writes the value out. removeIp clears
 * the value and writes null. getIPs reloads from storage when memory is empty.
 */
package com.dianping.horaitv.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horaitv.TvApplication;
import com.google.gson.Gson;

import io.netty.channel.Channel;

public class ServerIPHistoryManager {
    private static ServerIPHistoryManager instance;
    String ip;
    public static final int PORT = 8338;
    public String getServerIp(Channel channel) {
        if (channel == null) {
            return null;
        }
        // A remote address printed as "/host:port" becomes "host": the leading slash is dropped,
        // then everything from the last colon on.
        String serverIp = channel.remoteAddress().toString().substring(1);
        if (serverIp.contains(":")) {
            serverIp = serverIp.substring(0, serverIp.lastIndexOf(":"));
        }
        Log.e("netty","serverIp:"+serverIp);
        return serverIp;
    }

    public static ServerIPHistoryManager getInstance() {
        if (instance == null) {
            instance = new ServerIPHistoryManager();
        }
        return instance;
    }

    public void addIp(String ip) {
        this.ip = ip;
    }

    public void addIp(Channel channel) {
        this.ip = getServerIp(channel);
    }

    public void removeIp(Channel channel) {
        String ip = getServerIp(channel);
        // Any non-empty address from the channel clears the stored IP, whether or not it matches
        // the current one.
        if (!TextUtils.isEmpty(ip)) {
            this.ip = null;
            SpUtil.putString(TvApplication.instance(), "ip", new Gson().toJson(this.ip));
        }
    }

    public String getIPs() {
        if(ip==null||ip.isEmpty()){
            onRevover();
        }
        return ip;
    }

    public void removeIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            this.ip = null;
            SpUtil.putString(TvApplication.instance(), "ip", new Gson().toJson(this.ip));
        }
    }

    public void onRevover(){
        Gson gson = new Gson();
        // A stored JSON null, as written by removeIp, parses back to a null ip.
        String ipJson = SpUtil.getString(TvApplication.instance(), "ip");
        ip = gson.fromJson(ipJson,String.class);
    }
    public void onSave(){
        Gson gson = new Gson();
        // Goes through getIPs, so an empty in-memory value is first reloaded from storage, and
        // that reloaded value is what gets written back.
        String ipJson = gson.toJson(getIPs());
        SpUtil.putString(TvApplication.instance(), "ip", ipJson);
    }

}
