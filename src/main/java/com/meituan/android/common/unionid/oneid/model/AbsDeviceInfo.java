/*
 * Builds one nested JSON record of app, identifier, environment, device and communication values,
 * read from AppUtil when the object is constructed. The top-level object holds the section objects
 * themselves, so each setter writes straight into a section and changes what getJsonObj returns
 * without any rebuild. getJsonObj and getDeviceInfo retry the simulated id while it is empty, and
 * on the first call they add the local id under a lock that every instance shares.
 */
package com.meituan.android.common.unionid.oneid.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.unionid.oneid.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsDeviceInfo implements IDeviceInfo {
    private static final String TAG = "DeviceInfo";
    public static final String APP = "app";
    public static final String APP_NAME = "appName";
    public static final String USER_ID = "userId";
    public static final String VERSION = "version";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String UNION_ID = "unionId";
    public static final String LOCAL_UUID = "localUuid";
    public static final String DPID="dpid";
    public static final String LOCAL_ID = "localId";
    public static final String OS = "os";
    public static final String OS_NAME = "osName";
    public static final String OS_VERSION = "osVersion";
    public static final String CLIENT_TYPE = "clientType";
    public static final String IMEI_1 = "imei1";
    public static final String IMEI_2 = "imei2";
    public static final String MEID = "meid";
    public static final String ANDROID_ID = "androidId";
    public static final String ADVERTISING_ID = "advertisingId";
    public static final String SERIAL_NUM = "serialNumber";
    public static final String BLUETOOTH_MAC = "bluetoothMac";
    public static final String WIFI_MAC = "wifiMac";
    public static final String SIMULATE_ID ="simulateId";
    public static final String BRAND = "brand";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String IMSI = "jntj";
    public static final String ICCID = "jddje";
    public static final String MNO= "nop";
    public static final String REQUIRED_ID = "requiredId";

    private Context mContext;
    /**
     * Top-level object that holds the section objects below by reference, so a later put into any
     * section shows up here.
     */
    private JSONObject mJSONObject;
    private JSONObject mAppInfo;
    private JSONObject mIdInfo;
    private JSONObject mEnvironmentInfo;
    private JSONObject mDeviceInfo;
    private JSONObject mKeyDeviceInfo;
    private JSONObject mSecondDeviceInfo;
    private JSONObject mBrandInfo;
    private JSONObject mCommunicationInfo;
    /**
     * Static, so every instance uses this one lock; it only guards the local-id insert in
     * initJsonObject.
     */
    private static byte[] mLock = new byte[0];
    /**
     * Volatile, so a thread that sees true skips the lock. It is set after the local-id attempt
     * even when that attempt threw.
     */
    private volatile boolean mInitComplete = false;

    public AbsDeviceInfo(Context context) {
        mContext = context;
        init();
    }

    /**
     * All puts share one try block. A JSONException aborts the rest, so sections that come after
     * the failing put stay empty or are never linked into mJSONObject. If the failure happened at
     * the OS put, for example, the environment, device and communication sections would all be
     * missing. A getter that returns null leaves its key out, because put with a null value
     * removes the mapping.
     */
    private void init() {
        mJSONObject = new JSONObject();
        mAppInfo = new JSONObject();
        mIdInfo = new JSONObject();
        mEnvironmentInfo = new JSONObject();
        mDeviceInfo = new JSONObject();
        mKeyDeviceInfo = new JSONObject();
        mSecondDeviceInfo = new JSONObject();
        mBrandInfo = new JSONObject();
        mCommunicationInfo = new JSONObject();
        try {
            mAppInfo.put(APP, AppUtil.getPackageName(mContext));
            mAppInfo.put(APP_NAME, AppUtil.getApp(mContext));
            mAppInfo.put(VERSION, AppUtil.getVersion(mContext));
            mAppInfo.put(SDK_VERSION, AppUtil.getSdkVersion(mContext));
            mAppInfo.put(USER_ID, AppUtil.getUserId(mContext));

            mIdInfo.put(UNION_ID, AppUtil.getUnionId(mContext));
            mIdInfo.put(LOCAL_UUID, AppUtil.getLocalUUID(mContext));
            mIdInfo.put(DPID, AppUtil.getDPID(mContext));

            mEnvironmentInfo.put(OS, AppUtil.getOS(mContext));
            mEnvironmentInfo.put(OS_NAME, AppUtil.getOSName(mContext));
            mEnvironmentInfo.put(OS_VERSION, AppUtil.getOSVersion(mContext));
            mEnvironmentInfo.put(CLIENT_TYPE, AppUtil.getClientType(mContext));

            mKeyDeviceInfo.put(IMEI_1, AppUtil.getIMEI1(mContext));
            mKeyDeviceInfo.put(IMEI_2, AppUtil.getIMEI2(mContext));
            mKeyDeviceInfo.put(MEID, AppUtil.getMEID(mContext));
            mKeyDeviceInfo.put(ANDROID_ID, AppUtil.getAndroidId(mContext));
            mKeyDeviceInfo.put(ADVERTISING_ID, AppUtil.getAdId(mContext));
            mSecondDeviceInfo.put(SERIAL_NUM, AppUtil.getSerialNumber(mContext));
            mSecondDeviceInfo.put(BLUETOOTH_MAC, AppUtil.getBluetoothMac(mContext));
            mSecondDeviceInfo.put(WIFI_MAC, AppUtil.getWifiMac(mContext));
            mSecondDeviceInfo.put(SIMULATE_ID,AppUtil.getSimulatedId(mContext));

            mBrandInfo.put(BRAND, AppUtil.getBrand(mContext));
            mBrandInfo.put(DEVICE_MODEL, AppUtil.getDeviceModel(mContext));

            // The device section nests three subsections, giving the path
            // deviceInfo.keyDeviceInfo, deviceInfo.secondaryDeviceInfo and deviceInfo.brandInfo.
            mDeviceInfo.put("keyDeviceInfo", mKeyDeviceInfo);
            mDeviceInfo.put("secondaryDeviceInfo", mSecondDeviceInfo);
            mDeviceInfo.put("brandInfo", mBrandInfo);

            mCommunicationInfo.put(IMSI, AppUtil.getIMSI(mContext));
            mCommunicationInfo.put(ICCID,AppUtil.getICCID(mContext));
            mCommunicationInfo.put(MNO, AppUtil.getMNO(mContext));

            // Linking the sections last means none of them appears in mJSONObject unless every
            // earlier put succeeded.
            mJSONObject.put("appInfo", mAppInfo);
            mJSONObject.put("idInfo", mIdInfo);
            mJSONObject.put("environmentInfo", mEnvironmentInfo);
            mJSONObject.put("deviceInfo", mDeviceInfo);
            mJSONObject.put("communicationInfo", mCommunicationInfo);

        } catch (JSONException e) {
            Log.e(TAG, "init: ", e);
        }
    }

    // The local id is loaded lazily, only on the first request for the JSON object.
    private void initJsonObject() {
        // The flag is not checked again inside the lock, so two threads that both see false each
        // run the put in turn. The second put simply overwrites the first.
        if (!mInitComplete) {
            synchronized (mLock) {
                // Any exception from getLocalId is swallowed and the flag is still set, so a
                // failed lookup is not retried on later calls.
                try {
                    mIdInfo.put(LOCAL_ID, AppUtil.getLocalId(mContext));
                } catch (Exception e) {
                }
                mInitComplete = true;
            }
        }
    }

    public JSONObject getJsonObj() {
        try {
            // If the constructor stored a null simulateId, the key is absent and optString returns
            // an empty string, so the retry below fetches it again.
            String s = mSecondDeviceInfo.optString(SIMULATE_ID);
            if(TextUtils.isEmpty(s)){
                mSecondDeviceInfo.put(SIMULATE_ID,AppUtil.getSimulatedId(mContext));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getJsonObj: ", e);
        }
        // Runs after the simulated-id retry, and on the first call it overwrites any localId set
        // earlier through setLocalId.
        initJsonObject();
        // Returns the live shared object, not a copy, so later setter calls change what callers
        // already hold.
        return mJSONObject;
    }

    @Override
    public String toString() {
        // Does not call getJsonObj, so before the first getJsonObj the text has no localId entry
        // and no retried simulateId.
        String toStr = "";
        if (mJSONObject != null) {
            toStr = mJSONObject.toString();
        }
        return toStr;
    }

    @Override
    public JSONObject getDeviceInfo() {
        return getJsonObj();
    }

    /**
     * Each setter overwrites one key in its section and is visible through mJSONObject at once.
     * Passing null removes the key.
     */
    public void setApp(String app) {
        try {
            mAppInfo.put(APP, app);
        } catch (JSONException e) {
            Log.e(TAG, "setApp: ", e);
        }
    }

    public void setUserId(String userId) {
        try {
            mAppInfo.put(USER_ID, userId);
        } catch (JSONException e) {
            Log.e(TAG, "setUserId: ", e);
        }
    }

    public void setVersion(String version) {
        try {
            mAppInfo.put(VERSION, version);
        } catch (JSONException e) {
            Log.e(TAG, "setVersion: ", e);
        }
    }

    public void setUnionId(String unionId) {
        try {
            mIdInfo.put(UNION_ID, unionId);
        } catch (JSONException e) {
            Log.e(TAG, "setUnionId: ", e);
        }
    }

    public void setLocalUUID(String localUUID) {
        try {
            mIdInfo.put(LOCAL_UUID, localUUID);
        } catch (JSONException e) {
            Log.e(TAG, "setLocalUUID: ", e);
        }
    }
    public void setDpid(String dpid) {
        try {
            mIdInfo.put(DPID, dpid);
        } catch (JSONException e) {
            Log.e(TAG, "setDpid: ", e);
        }
    }

    public void setAdvertisingId(String advertisingId) {
        try {
            mKeyDeviceInfo.put(ADVERTISING_ID, advertisingId);
        } catch (JSONException e) {
            Log.e(TAG, "setAdvertisingId: ", e);
        }
    }

    /**
     * If this runs before the first getJsonObj, initJsonObject replaces the value with
     * AppUtil.getLocalId. For example, setLocalId("a") followed by getJsonObj leaves the AppUtil
     * value in place, not "a".
     */
    public void setLocalId(String localId) {
        try {
            mIdInfo.put(LOCAL_ID, localId);
        } catch (Exception e) {
            Log.e(TAG, "setLocalId: ", e);
        }
    }

    /**
     * Stored as a JSON number, unlike the string identifiers.
     */
    public void setRequiredId(int requiredId) {
        try {
            mIdInfo.put(REQUIRED_ID, requiredId);
        } catch (Exception e) {
            Log.e(TAG, "setRequiredId: ", e);
        }
    }

    /**
     * Written under a literal "uuid" key in the secondary device section, so it sits apart from
     * the localUuid kept in the id section.
     */
    public void setUuidInSecondaryInfo (String uuid){
        try {
            mSecondDeviceInfo.put("uuid", uuid);
        } catch (Exception e) {
            Log.e(TAG, "setUuidInSecondaryInfo: ", e);
        }
    }

    /**
     * Overwrites four values across two sections in order. An exception stops the remaining puts
     * and is printed to the stack trace instead of logged under TAG. A null argument removes that
     * key, for example the constructor's androidId.
     */
    public void setDpidRequestParameters(String uuid,String androidId,String serialNumber,String wifiMac){
        try{
            setUuidInSecondaryInfo(uuid);
            mKeyDeviceInfo.put(ANDROID_ID, androidId);
            mSecondDeviceInfo.put(SERIAL_NUM,serialNumber);
            mSecondDeviceInfo.put(WIFI_MAC,wifiMac);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
