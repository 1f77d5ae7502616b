package com.meituan.android.cipstorage;

/**
 * Size in bytes and last time (seconds) of one file, as the engine reports it.
 */
class CIPSFileInfo {
    long size;
    long lastTime;

    long lastTime() {
        return lastTime;
    }
}
