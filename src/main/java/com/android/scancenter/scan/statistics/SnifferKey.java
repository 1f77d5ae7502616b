/*
 * Deprecated string keys naming a reporting group, a scan module and an error module, and three
 * scan outcome types: success, empty result and error.
 */
package com.android.scancenter.scan.statistics;

@Deprecated
public interface SnifferKey {
    String BUSSINESS = "sdk_ble_scan_group";

    String SCAN_MODULE = "module_sdk_ble_scan";
    String Error_MODULE = "module_sdk_ble_scan_error";
    @Deprecated
    interface Type{

        String SCAN_SUCCESS = "scan_success";
        String SCAN_EMPTY = "scan_result_empty";
        String SCAN_ERROR = "scan_error";

    }


}
