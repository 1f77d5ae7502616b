/*
 * Immutable rules for one scan task, built through Builder. The constructor copies the builder's
 * fields and creates a ScanFilter over this config, which getFilterV2 returns. equals and hashCode
 * compare every rule field but leave out the filter, so two configs built with the same rules are
 * equal even though each has its own filter object.
 */
package com.android.scancenter.scan.setting;

import android.text.TextUtils;

import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.fliter.Filter;
import com.android.scancenter.scan.fliter.ScanFilter;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * What a scan task looks for (MAC, names, service UUIDs) and how long it runs. Filtering is on
 * once any of the three is set.
 */
public class BleScanRuleConfig {
    private final String mac;
    private final String[] deviceNames;
    private final boolean fuzzy;
    private final UUID[] serviceUuids;
    private final long scanTimeOut;
    private final long batchDelayReport;
    private final Filter<BleDevice> filter;

    private BleScanRuleConfig(Builder builder) {
        this.mac = builder.mac;
        this.deviceNames = builder.deviceNames;
        this.fuzzy = builder.fuzzy;
        this.serviceUuids = builder.serviceUuids;
        this.scanTimeOut = builder.scanTimeOut;
        this.batchDelayReport = builder.batchDelayReport;
        // Assigned last, so every rule field is already set when ScanFilter receives this.
        this.filter = new ScanFilter(this);
    }

    public boolean isNeedFilter() {
        // An empty MAC string or an empty names or UUID array counts as unset. Example: only
        // setDeviceNames(false) with no names gives false.
        return !TextUtils.isEmpty(mac) || !isDeviceNamesEmpty() || (serviceUuids != null && serviceUuids.length > 0);
    }

    public boolean isMacEqual(String deviceMac) {
        // The comparison ignores case, so "AA:BB" matches "aa:bb". An unset MAC matches nothing,
        // not even a null device MAC.
        return !TextUtils.isEmpty(mac) && mac.equalsIgnoreCase(deviceMac);
    }

    public boolean isDeviceNamesEmpty() {
        return deviceNames == null || deviceNames.length == 0;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /** Milliseconds after which the task is stopped; 0 or less: never. */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /** Report delay of a batch scan, in milliseconds. */
    public long getBatchDelayReport() {
        return batchDelayReport;
    }

    public Filter<BleDevice> getFilterV2() {
        return filter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BleScanRuleConfig that = (BleScanRuleConfig) o;
        // Arrays are compared by content and order, so the same names given in a different order
        // make two configs unequal.
        return fuzzy == that.fuzzy && scanTimeOut == that.scanTimeOut && batchDelayReport == that.batchDelayReport
                && Objects.equals(mac, that.mac) && Arrays.equals(deviceNames, that.deviceNames)
                && Arrays.equals(serviceUuids, that.serviceUuids);
    }

    @Override
    public int hashCode() {
        // Array hashes are taken by content to agree with equals.
        return Objects.hash(mac, Arrays.hashCode(deviceNames), fuzzy, Arrays.hashCode(serviceUuids), scanTimeOut, batchDelayReport);
    }

    public static class Builder {
        private String mac;
        private String[] deviceNames;
        private boolean fuzzy;
        private UUID[] serviceUuids;
        /**
         * A task stops after 10,000 ms (10 s) unless setScanTimeOut changes it.
         */
        private long scanTimeOut = 10000;
        private long batchDelayReport;

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        /**
         * The arrays are kept as passed, not copied, so changing the caller's array later changes
         * the config and its hash. Calling this with no names stores an empty array, which counts
         * as unset.
         */
        public Builder setDeviceNames(boolean fuzzy, String... deviceNames) {
            this.fuzzy = fuzzy;
            this.deviceNames = deviceNames;
            return this;
        }

        public Builder setServiceUuids(UUID... serviceUuids) {
            this.serviceUuids = serviceUuids;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            this.scanTimeOut = scanTimeOut;
            return this;
        }

        /**
         * Left at 0 unless set.
         */
        public Builder setBatchDelayReport(long batchDelayReport) {
            this.batchDelayReport = batchDelayReport;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(this);
        }
    }
}
