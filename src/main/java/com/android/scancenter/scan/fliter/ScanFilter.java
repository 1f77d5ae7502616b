/*
 * Decides whether a scanned BleDevice passes a BleScanRuleConfig, returning a FilterResult for a
 * match and null otherwise. When filtering is on, the checks run in the order MAC, name, then
 * advertised service UUID. The first check that hits wins, and only a MAC hit yields a result
 * marked single.
 */
package com.android.scancenter.scan.fliter;

import android.os.ParcelUuid;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.setting.BleScanRuleConfig;

import java.util.List;
import java.util.UUID;

public class ScanFilter implements Filter<BleDevice> {
    private final BleScanRuleConfig config;


    public ScanFilter(BleScanRuleConfig config) {
        this.config = config;
    }

    @Override
    public
    @Nullable
    FilterResult<BleDevice> accept(BleDevice device) {
        // With filtering off every device is accepted as a non-single result, so accept never
        // returns null in that case.
        if (config.isNeedFilter()) {
            return filterCheck(config, device);
        }
        return new FilterResult<>(device);
    }

    private
    @Nullable
    FilterResult<BleDevice> filterCheck(BleScanRuleConfig config, BleDevice device) {
        // Order matters: a device whose MAC matches is reported as single even if its name or
        // service UUID would also match.
        if (config.isMacEqual(device.getMac()))
            return new FilterResult<>(device, true);
        else if (matchDeviceName(config, device))
            return new FilterResult<>(device);
        else if (checkServiceUUID(config, device))
            return new FilterResult<>(device);

        return null;
    }


    private boolean matchDeviceName(BleScanRuleConfig config, BleDevice device) {
        //只有配置了设备名 并且 设备名本身不为 null 时才进行匹配
        if (!config.isDeviceNamesEmpty() && device.getName() != null) {
            final String[] deviceNames = config.getDeviceNames();
            for (String requestName : deviceNames) {
                if (checkRequestAndDeviceName(requestName, device.getName(), config.isFuzzy())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkRequestAndDeviceName(String requestName, String target, boolean isFuzzy) {
        // The flag is read from the config field rather than the isFuzzy argument. Fuzzy here only
        // means case-insensitive equality, e.g. "Band" matches "BAND", not a substring match.
        if (config.isFuzzy()) {
            return requestName.equalsIgnoreCase(target);
        }
        return requestName.equals(target);
    }

    private boolean checkServiceUUID(BleScanRuleConfig config, BleDevice device) {
        UUID[] serviceUuids = config.getServiceUuids();
        // No configured UUIDs, or a device without an underlying device object, means no UUID
        // match.
        if (serviceUuids == null || serviceUuids.length <= 0 || device.getDevice() == null)
            return false;

        List<ParcelUuid> targetUUIDList = device.getServiceUUIDs();
        if (targetUUIDList != null && !targetUUIDList.isEmpty()) {
            return checkUUID(serviceUuids, targetUUIDList);
        }
        return false;
    }

    /**
     * Returns true on the first configured UUID that equals any advertised one; the cost is the
     * configured count times the advertised count.
     */
    private boolean checkUUID(UUID[] requestUUIDList, List<ParcelUuid> targetUUIDList) {
        for (UUID requestUuid : requestUUIDList) {
            for (ParcelUuid targetUuid : targetUUIDList) {
                if (requestUuid.equals(targetUuid.getUuid()))
                    return true;
            }
        }
        return false;
    }
}
