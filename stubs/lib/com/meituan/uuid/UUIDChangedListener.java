// Stand-in for the device-uuid SDK (com.meituan.uuid): told when the stored uuid changes.
package com.meituan.uuid;

public interface UUIDChangedListener {
    void notifyChanged(String oldUUID, String currentUUID);
}
