package com.meituan.android.privacy.interfaces.config;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * What a business may do with one permission or API: whether the call is allowed at all, whether
 * a request may be started without the user (auto trigger), whether the system grant is read
 * from the cache, how long (seconds) a system answer may be reused, and (the inherited AppGuardPolicy) whether and how often the in-app dialog
 * shows. A business with no policy of its own gets def(): the call is allowed, nothing else.
 */
public class PrivacyPolicy extends AppGuardPolicy {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public boolean apiEnable = true;
    public boolean autoTrigger = false;
    public boolean mnCheckHijack = false;
    public long cacheTime = 0;

    public static PrivacyPolicy def() {
        return new PrivacyPolicy();
    }

    public boolean isEnable() {
        return apiEnable;
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public boolean isMnCheckHijack() {
        return mnCheckHijack;
    }

    public boolean isEnableShowAppAlert() {
        return enable;
    }

    public int getIntervalShowAppAlert() {
        return intervalShowAppAlert;
    }

    /**
     * Reads a policy from its JSON form (the form toString writes); missing fields keep the default.
     */
    @NonNull
    public static PrivacyPolicy fromJson(@NonNull JSONObject json) {
        PrivacyPolicy policy = new PrivacyPolicy();
        policy.apiEnable = json.optBoolean("apiEnable", policy.apiEnable);
        policy.autoTrigger = json.optBoolean("autoTrigger", policy.autoTrigger);
        policy.mnCheckHijack = json.optBoolean("mnCheckHijack", policy.mnCheckHijack);
        policy.cacheTime = json.optLong("cacheTime", policy.cacheTime);
        policy.enable = json.optBoolean("enableShowAppAlert", policy.enable);
        policy.intervalShowAppAlert = json.optInt("intervalShowAppAlert", policy.intervalShowAppAlert);
        policy.permissionDesc = json.optString("permissionDesc", policy.permissionDesc);
        policy.permissionUseDesc = json.optString("permissionUseDesc", policy.permissionUseDesc);
        return policy;
    }

    @Override
    public void toBytes(DataOutput out, ByteBuffer buf) throws IOException {
        super.toBytes(out, buf);
        out.writeBoolean(apiEnable);
        out.writeBoolean(autoTrigger);
        out.writeBoolean(mnCheckHijack);
        out.writeLong(cacheTime);
    }

    @Override
    public void fromBytes(DataInput in, ByteBuffer buf) throws IOException {
        super.fromBytes(in, buf);
        apiEnable = in.readBoolean();
        autoTrigger = in.readBoolean();
        mnCheckHijack = in.readBoolean();
        cacheTime = in.readLong();
    }

    public static void writeString(DataOutput out, ByteBuffer buf, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(UTF8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readString(DataInput in, ByteBuffer buf) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, UTF8);
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("apiEnable", apiEnable).put("autoTrigger", autoTrigger)
                    .put("mnCheckHijack", mnCheckHijack).put("cacheTime", cacheTime).put("enableShowAppAlert", enable)
                    .put("intervalShowAppAlert", intervalShowAppAlert).put("permissionDesc", permissionDesc)
                    .put("permissionUseDesc", permissionUseDesc).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
