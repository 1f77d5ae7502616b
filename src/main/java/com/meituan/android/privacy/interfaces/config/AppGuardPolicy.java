/*
 * Holds an app-guard setting (an on/off flag, an int interval and two description strings) and
 * moves it through the Packable contract. toBytes writes the four fields in one fixed order and
 * fromBytes reads them back in that same order, so the two methods must always be changed
 * together. copy builds a new instance through copy2Policy.
 */
package com.meituan.android.privacy.interfaces.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AppGuardPolicy implements Packable {
    public boolean enable = false;

    public int intervalShowAppAlert = 0;

    public String permissionDesc = "";

    public String permissionUseDesc = "";

    public AppGuardPolicy() {

    }

    @Override
    public void toBytes(DataOutput dataOutput, ByteBuffer buffer) throws IOException {
        dataOutput.writeBoolean(enable);
        dataOutput.writeInt(intervalShowAppAlert);
        PrivacyPolicy.writeString(dataOutput, buffer, permissionDesc);
        PrivacyPolicy.writeString(dataOutput, buffer, permissionUseDesc);
    }

    @Override
    public void fromBytes(DataInput dataInput, ByteBuffer buffer) throws IOException {
        enable = dataInput.readBoolean();
        intervalShowAppAlert = dataInput.readInt();
        permissionDesc = PrivacyPolicy.readString(dataInput, buffer);
        permissionUseDesc = PrivacyPolicy.readString(dataInput, buffer);
    }

    public static AppGuardPolicy def() {
        return new AppGuardPolicy();
    }

    public AppGuardPolicy copy() {
        return copy2Policy(new AppGuardPolicy());
    }

    <T extends AppGuardPolicy> T copy2Policy(T policy) {
        // This is a field-by-field shallow copy into the given target. The generic T lets a
        // subclass instance take the base fields and still be returned as its own type.
        policy.enable = this.enable;
        policy.intervalShowAppAlert = this.intervalShowAppAlert;
        policy.permissionDesc = this.permissionDesc;
        policy.permissionUseDesc = this.permissionUseDesc;
        return policy;
    }
}
