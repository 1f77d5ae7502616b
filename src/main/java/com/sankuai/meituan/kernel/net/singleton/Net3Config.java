/*
 * Holds network-wide settings: it builds the user agent string from device and app info, keeps the
 * privacy rules (ConfigBean) parsed from remote config, and keeps a desensitized device id.
 * initNetAnalyse runs on a background executor, applies the cached config, then registers for
 * updates. Each non-empty config also triggers getDeviceId, which requests a one-id asynchronously
 * and, until one arrives, falls back to a locally hashed fake id. The static fields are volatile
 * so that values written by the executor and the one-id callback are visible to readers on other
 * threads.
 */
package com.sankuai.meituan.kernel.net.singleton;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.MtWifiManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.kernel.net.base.EnvUtils;
import com.sankuai.meituan.kernel.net.base.IAnalyseInfos;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

public class Net3Config {
    private static final String PRIVACY_HORN_NAME = "privacy_config_list";
    /**
     * Starts as a bean with its field defaults, so readers get the default rules before any remote
     * config has been parsed.
     */
    private static volatile ConfigBean sConfigBean = new ConfigBean();
    private static volatile String desensitize_deviceId = ""; // 脱敏后的 did
    private static volatile String sFakeDeviceId; // 本地生成的 fakeDeviceId

    /**
     * Joins ten dash-separated fields after a fixed prefix: brand, OS release, model, screen
     * height, width and density dpi, version name, version code, device id and channel. Without
     * analyse info, the app fields and the version code are empty strings.
     */
    public static final String userAgent() {
        String appVersionName = "";
        String appVersionCode = "";
        String channel = "";
        String deviceId = "";
        if (NetAnalyseInfoSingleton.getInstance() != null) {
            IAnalyseInfos analyseInfos = NetAnalyseInfoSingleton.getInstance();
            appVersionName = analyseInfos.versionName() != null ? analyseInfos.versionName() : "";
            appVersionCode = String.valueOf(analyseInfos.versionCode());
            channel = analyseInfos.channel() != null ? analyseInfos.channel() : "";
            deviceId = analyseInfos.deviceId() != null ? analyseInfos.deviceId() : "";
        }
        String agent = (UrlEncodeIfNeeded(Build.BRAND)) + '-' + (UrlEncodeIfNeeded(Build.VERSION.RELEASE)) + '-' + (UrlEncodeIfNeeded(Build.MODEL)) + '-' + String.valueOf(EnvUtils.getHeight()) + '-' + String.valueOf(EnvUtils.getWidth()) + '-' + String.valueOf(EnvUtils.getDensityDpi()) + '-' + (UrlEncodeIfNeeded(appVersionName)) + '-' + appVersionCode + '-' + (UrlEncodeIfNeeded(deviceId)) + '-' + (UrlEncodeIfNeeded(channel));
        return "AiMeiTuan /" + agent;
    }

    /**
     * True when any char is a control character (0–31) or lies at 127 or above, e.g. "Moto" gives
     * false and "Café" gives true.
     */
    static boolean containsInvalidChar(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (c <= 31 || c >= 127) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, empty or all-printable-ASCII input comes back unchanged. Otherwise the whole string is
     * UTF-8 percent-encoded, e.g. "Café" becomes "Caf%C3%A9", and an encoding failure yields an
     * empty string.
     */
    static String UrlEncodeIfNeeded(final String str) {
        if (TextUtils.isEmpty(str) || !containsInvalidChar(str)) {
            return str;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void initNetAnalyse(final Context context) {
        // The work runs on the executor, so this returns at once. The cached value is applied
        // before registering, so the config takes effect even if no change callback ever fires.
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                initNetAnalyseInfo(Horn.accessCache(PRIVACY_HORN_NAME), context);
                Horn.register(PRIVACY_HORN_NAME, new HornCallback() {
                    @Override
                    public void onChanged(boolean enable, String result) {
                        // Disabled or empty pushes are ignored, which keeps the last parsed rules.
                        if (enable && !TextUtils.isEmpty(result)) {
                            initNetAnalyseInfo(result, context);
                        }
                    }
                });
            }
        });
    }

    public static @Nullable
    ConfigBean getConfigBean() {
        return sConfigBean;
    }

    /**
     * Empty input leaves both the rules and the device id untouched. On a parse error the previous
     * bean is kept, and a JSON null result is replaced by defaults; every path past the empty
     * check ends by calling getDeviceId.
     */
    private static void initNetAnalyseInfo(String configJson, Context context) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            sConfigBean = new Gson().fromJson(configJson, ConfigBean.class);
        } catch (Throwable e) {
            if (sConfigBean == null) {
                sConfigBean = new ConfigBean();
            }
            getDeviceId(context);
            return;
        }
        if (sConfigBean != null) {
            getDeviceId(context);
        } else {
            sConfigBean = new ConfigBean();
            getDeviceId(context);
        }
    }

    /**
     * Returns the placeholder "DeviceId0" until getDeviceId has stored either a one-id or a fake
     * id.
     */
    public static String getDesensitizeDeviceId() {
        if (TextUtils.isEmpty(desensitize_deviceId)) {
            return "DeviceId0";
        } else {
            return desensitize_deviceId;
        }
    }

    /**
     * Returns at once when an id is already stored. The one-id callback may run after this method
     * has moved on, so the check below decides whether the fake id is needed now; a later
     * non-empty one-id then overwrites it.
     */
    private static void getDeviceId(final Context context) {
        if (!TextUtils.isEmpty(desensitize_deviceId)) {
            return;
        }
        if (TextUtils.isEmpty(desensitize_deviceId)) {
            OneIdHandler oneIdHandler = OneIdHandler.getInstance(context);
            oneIdHandler.init();
            oneIdHandler.getOneId(new IOneIdCallback() {
                @Override
                public void call(String oneId) {
                    synchronized (Net3Config.class) {
                        if (!TextUtils.isEmpty(oneId)) {
                            Net3Config.desensitize_deviceId = oneId;
                        }
                    }
                }
            });
        }
        if (TextUtils.isEmpty(desensitize_deviceId)) {
            //oneId 尚未拿到时，退回到本地生成的 fakeDeviceId
            synchronized (Net3Config.class) {
                // Checked again under the lock because the one-id callback takes the same lock and
                // may have stored a value since the outer check.
                if (TextUtils.isEmpty(desensitize_deviceId)) {
                    if (TextUtils.isEmpty(sFakeDeviceId)) {
                        sFakeDeviceId = getFakeDeviceId(context);
                    }
                    desensitize_deviceId = sFakeDeviceId;
                }
            }
        }
    }

    /**
     * Builds a seed from a fixed prefix, one digit per Build field (its length mod 10), and the
     * Android id and Wi-Fi MAC read through privacy wrappers, then hashes it with MD5 and returns
     * uppercase hex. For example, a BRAND of "google" (6 chars) adds the digit 6, and a 13-char
     * BOARD adds 3. Any throwable returns null.
     */
    public static String getFakeDeviceId(Context context) {
        String fakeDeviceId = null;
        try {
            final String fakeDeviceIdPrefix = "35";
            fakeDeviceId = fakeDeviceIdPrefix +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                    Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;
            String androidId = "";
            MtTelephonyManager telephonyManager = Privacy.createTelephonyManager(context, "com.sankuai.meituan.pylon");
            if (telephonyManager != null) {
                androidId = telephonyManager.getAndroidId();
            }

            String wifiMacAddress = null;
            MtWifiManager mtWifiManager = Privacy.createWifiManager(context, "com.sankuai.meituan.pylon");
            if (mtWifiManager != null) {
                try {
                    wifiMacAddress = mtWifiManager.getMacAddress();
                } catch (Throwable e) {
                    wifiMacAddress = null;
                }
            }

            String leadingId = null;
            String randomUUid = null;
            fakeDeviceId = leadingId + fakeDeviceId + androidId + wifiMacAddress + randomUUid;

            MessageDigest messagedigest = MessageDigest.getInstance("MD5");

            messagedigest.update(fakeDeviceId.getBytes(), 0, fakeDeviceId.length());

            byte digestBytes[] = messagedigest.digest();

            int i = digestBytes.length;
            fakeDeviceId = "";
            for (int k = 0; k < i; k++) {
                // Masking makes the byte unsigned, and values up to 15 get a leading zero so each
                // byte gives exactly two hex digits, e.g. 0x0A becomes "0a".
                int j = digestBytes[k] & 0xff;
                if (j <= 15) {
                    fakeDeviceId += "0";
                }
                fakeDeviceId += Integer.toHexString(j);
            }
            fakeDeviceId = fakeDeviceId.toUpperCase();
            // A 16-byte MD5 digest gives 32 hex chars, so this cuts the result to its first 15.
            if (fakeDeviceId.length() > 15) {
                fakeDeviceId = fakeDeviceId.substring(0, 15);
            }
            fakeDeviceId = fakeDeviceId.trim();

            return fakeDeviceId;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Privacy rules parsed by Gson. Fields missing from the JSON keep these initialisers, so the
     * three switches default to true and the black list stays off.
     */
    public static class ConfigBean {
        //降级处理规则，默认true
        @SerializedName("delete_location")
        public boolean isDeleteLocation = true;

        @SerializedName("change_utm_deviceid")
        public boolean isChangeUtm = true;

        @SerializedName("change_msid_deviceid")
        public boolean isChangeMsid = true;

        /**
         * The lists are null when absent from the JSON.
         */
        @SerializedName("location_white_list")
        public List<String> locationWhiteList;

        @SerializedName("utm_white_list")
        public List<String> utmWhiteList;

        @SerializedName("msid_white_list")
        public List<String> msidWhiteList;

        //黑名单机制，默认false
        @SerializedName("use_black_list")
        public boolean useBlackList;

        @SerializedName("black_list")
        public List<String> blackList;


    }
}
