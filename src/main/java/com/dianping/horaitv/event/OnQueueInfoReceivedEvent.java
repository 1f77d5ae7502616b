/*
 * Turns a JSON message string into the inherited code, unionid, time, md5 and type fields and
 * keeps the raw text. isValidInfo then recomputes an MD5 over a fixed key plus code, unionid and
 * time, and compares it with the received md5.
 */
package com.dianping.horaitv.event;

import android.text.TextUtils;

import com.dianping.horaitv.model.BaseInfo;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.nvnetwork.tnold.secure.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class OnQueueInfoReceivedEvent extends BaseInfo{
    private int from;
    private String info;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public OnQueueInfoReceivedEvent(String info) {
        this.info = info;
        try {
            if(TextUtils.isEmpty(info)) return;
            JSONObject json = new JSONObject(info);
            // getInt, getLong and getString throw when a key is missing. A message without unionid
            // or md5 therefore stops here partway, and fields already set keep their parsed
            // values; type is optional and becomes empty when absent.
            code = json.getInt("code");
            unionid = json.getString("unionid");
            time = json.getLong("time");
            md5 = json.getString("md5");
            type = json.optString("type");
        } catch (JSONException e) {
            TVNovaLogUtil.e(OnQueueInfoReceivedEvent.class, "tv 蓝牙数据 json 解析失败", "info=" + info);
            e.printStackTrace();
        }
    }

    public String getInfo() {
        return info;
    }

    public int getCode() {
        return code;
    }

    public String getUnionid() {
        return unionid;
    }

    public boolean isValidInfo() {
        final String KEY = "YOUR_SIGN_KEY";
        // Example: code 1, unionid "u" and time 5 hash the key followed by "1u5". A null md5 makes
        // the comparison return false.
        String sign = MD5.getMD5(KEY + code + unionid + time);
        return sign.equals(md5);
    }
}
