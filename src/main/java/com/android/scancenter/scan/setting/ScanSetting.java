/*
 * Holds a scan request made of a scan mode, a rule config, a tag and callback options, each
 * assembled through a nested builder. ScanSetting.Builder starts from LowLatency and the "default"
 * tag. If no callback setting was supplied, it fills one in from ScanCallBackSetting.create().
 * ScanCallBackSetting has its own Builder, whose defaults are repeat filtering on, a result list
 * of 50, a main-thread callback per device and CONNECT_DEFAULT. equals and hashCode both cover all
 * four fields of ScanSetting.
 */
package com.android.scancenter.scan.setting;

import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class ScanSetting {
    private static final String TAG_DEFAULT = "default";
    public static final int LowLatency = 2;
    public static final int Balanced = 1;
    public static final int BatchScan = 3;
    /**
     * CONNECTABLE and UNCONNECTABLE are separate bits, so CONNECT_DEFAULT is their union, 2 | 4 =
     * 6, covering both kinds of device.
     */
    public static final int CONNECTABLE = 2;//可连接型
    public static final int UNCONNECTABLE = 4;//广播型
    public static final int CONNECT_DEFAULT = CONNECTABLE | UNCONNECTABLE;//兼容型

    /**
     * These IntDefs have source retention, so they only let lint check arguments; at runtime any
     * int is accepted.
     */
    @IntDef({LowLatency, Balanced, BatchScan})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanMode {
    }

    @IntDef({CONNECT_DEFAULT, CONNECTABLE, UNCONNECTABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceConnectMode {
    }

    private final int scanMode;
    private final BleScanRuleConfig config;
    private final String tag;
    private final ScanCallBackSetting callBackSetting;

    private ScanSetting(@ScanMode int scanMode, BleScanRuleConfig config,
                        String tag, ScanCallBackSetting callBackSetting) {
        this.scanMode = scanMode;
        this.config = config;
        this.tag = tag;
        this.callBackSetting = callBackSetting;
    }

    @Override
    public boolean equals(Object o) {
        // An exact class match is required, so an instance of a subclass never equals a
        // ScanSetting.
        if (o == null || getClass() != o.getClass())
            return false;

        if (this == o)
            return true;

        ScanSetting that = (ScanSetting) o;

        // Calls equals on config, tag and callBackSetting, so each must be non-null here.
        // ScanCallBackSetting does not override equals, so it compares by identity. Two settings
        // built separately are equal only if they share the same callback object.
        return scanMode == that.scanMode
                && this.config.equals(that.config)
                && this.tag.equals(that.tag)
                && this.callBackSetting.equals(that.callBackSetting);
    }


    @Override
    public int hashCode() {
        // Boxes scanMode and hashes the same four fields that equals compares, which keeps the two
        // methods consistent.
        return Arrays.hashCode(new Object[]{
                this.scanMode,
                this.config,
                this.tag,
                this.callBackSetting
        });
    }

    public ScanCallBackSetting getCallBackSetting() {
        return callBackSetting;
    }

    public int getScanMode() {
        return scanMode;
    }

    public BleScanRuleConfig getConfig() {
        return config;
    }

    public String getTag() {
        return tag;
    }

    /**
     * ScanCallBack相关设置类
     */
    public static class ScanCallBackSetting {
        private boolean needFilterRepeat;//是否需要过滤重复的结果
        private int resultListSize;//结果集的容量
        private boolean needEveryDeviceMainThreadCallback;//是否需要每个设备单独在主线程回调
        /**
         * Holds one of the DeviceConnectMode values, which the Builder defaults to
         * CONNECT_DEFAULT.
         */
        private int deviceConnectMode;

        /**
         * Private, so instances come only from Builder or the create factories. The setters are
         * package-private, so Builder can fill them in while callers outside the package cannot
         * change a built setting.
         */
        private ScanCallBackSetting() {

        }

        /**
         * 这个方法API已废，如有需要请单独过滤
         */
        @Deprecated
        private ScanCallBackSetting(boolean needFilterRepeat, int resultListSize, boolean needEveryDeviceMainThreadCallback) {
            this.needFilterRepeat = needFilterRepeat;
            this.resultListSize = resultListSize;
            this.needEveryDeviceMainThreadCallback = needEveryDeviceMainThreadCallback;
        }

        void setNeedFilterRepeat(boolean needFilterRepeat) {
            this.needFilterRepeat = needFilterRepeat;
        }

        void setResultListSize(int resultListSize) {
            this.resultListSize = resultListSize;
        }

        void setNeedEveryDeviceMainThreadCallback(boolean needEveryDeviceMainThreadCallback) {
            this.needEveryDeviceMainThreadCallback = needEveryDeviceMainThreadCallback;
        }

        void setDeviceConnectMode(@DeviceConnectMode int deviceConnectMode) {
            this.deviceConnectMode = deviceConnectMode;
        }

        public boolean isNeedFilterRepeat() {
            return needFilterRepeat;
        }

        public int getResultListSize() {
            return resultListSize;
        }

        public boolean isNeedEveryDeviceMainThreadCallback() {
            return needEveryDeviceMainThreadCallback;
        }

        @DeviceConnectMode
        public int getDeviceConnectMode() {
            return deviceConnectMode;
        }

        public static class Builder {
            private boolean needFilterRepeat;
            private int resultListSize;
            private boolean needEveryDeviceMainThreadCallback;
            @DeviceConnectMode
            private int deviceConnectMode;

            /**
             * Defaults used when a caller sets nothing: repeat filtering on, 50 results, a
             * main-thread callback per device, and both connectable and broadcast devices.
             */
            public Builder() {
                this.needFilterRepeat = true;
                this.resultListSize = 50;
                this.needEveryDeviceMainThreadCallback = true;
                this.deviceConnectMode = CONNECT_DEFAULT;
            }

            public Builder setNeedFilterRepeat(boolean needFilterRepeat) {
                this.needFilterRepeat = needFilterRepeat;
                return this;
            }

            public Builder setResultListSize(int resultListSize) {
                this.resultListSize = resultListSize;
                return this;
            }

            public Builder setNeedEveryDeviceMainThreadCallback(boolean needEveryDeviceMainThreadCallback) {
                this.needEveryDeviceMainThreadCallback = needEveryDeviceMainThreadCallback;
                return this;
            }

            /**
             * Marked as needing API level 26 (O). Callers who never call it keep CONNECT_DEFAULT.
             */
            @RequiresApi(api = Build.VERSION_CODES.O)
            public Builder setDeviceConnectMode(@DeviceConnectMode int deviceConnectMode) {
                this.deviceConnectMode = deviceConnectMode;
                return this;
            }

            /**
             * Copies the builder's current values into a new setting, so later changes to the
             * builder do not reach settings already built.
             */
            public ScanCallBackSetting build() {
                ScanCallBackSetting setting = new ScanCallBackSetting();
                setting.setDeviceConnectMode(deviceConnectMode);
                setting.setNeedEveryDeviceMainThreadCallback(needEveryDeviceMainThreadCallback);
                setting.setNeedFilterRepeat(needFilterRepeat);
                setting.setResultListSize(resultListSize);
                return setting;
            }
        }

        @Deprecated
        public static ScanCallBackSetting create(boolean needFilterRepeat, int resultListSize, boolean needEveryDeviceMainThreadCallback) {
            return new Builder().setNeedFilterRepeat(needFilterRepeat)
                    .setResultListSize(resultListSize)
                    .setNeedEveryDeviceMainThreadCallback(needEveryDeviceMainThreadCallback)
                    .build();
        }

        /**
         * Leaves needEveryDeviceMainThreadCallback and deviceConnectMode at the Builder defaults,
         * true and CONNECT_DEFAULT.
         */
        @Deprecated
        public static ScanCallBackSetting create(boolean needFilterRepeat, int resultListSize) {
            return new Builder().setNeedFilterRepeat(needFilterRepeat)
                    .setResultListSize(resultListSize)
                    .build();
        }

        public static ScanCallBackSetting create() {
            return new Builder().build();
        }
    }


    /**
     * ScanSetting 的构建类
     */
    public static class Builder {
        BleScanRuleConfig config;
        private String tag;//identifies this ScanSetting
        private int scanMode;
        private ScanCallBackSetting scanCallBackSetting;

        /**
         * The config is required up front and stored as given, while tag and mode start from
         * defaults that setTag and setMode may replace.
         */
        public Builder(@NonNull BleScanRuleConfig config) {
            this.tag = TAG_DEFAULT;
            this.scanMode = LowLatency;
            this.config = config;
        }


        public Builder setMode(@ScanMode int mode) {
            this.scanMode = mode;
            return this;
        }

        public Builder setTag(@NonNull String tag) {
            this.tag = tag;
            return this;
        }


        public Builder setScanCallBackSetting(@NonNull ScanCallBackSetting scanCallBackSetting) {
            this.scanCallBackSetting = scanCallBackSetting;
            return this;
        }

        /**
         * Filling the callback setting here means build never hands a null callback setting to
         * ScanSetting, which equals and hashCode dereference. Each build without an explicit
         * callback setting creates a new instance.
         */
        public ScanSetting build() {
            if (scanCallBackSetting == null) {
                scanCallBackSetting = ScanCallBackSetting.create();
            }
            return new ScanSetting(scanMode, config, tag, scanCallBackSetting);
        }
    }
}
