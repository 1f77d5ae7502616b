package com.android.scancenter.scan.chain;

import android.bluetooth.BluetoothAdapter;

/**
 * The device must have a Bluetooth adapter and it must be on.
 */
public class BlueToolsAdapterInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("no bluetooth adapter");
        }
        if (!adapter.isEnabled()) {
            throw new IllegalStateException("bluetooth is off");
        }
        chain.process();
    }
}
