/*
 * Process-wide entry point that hands the application, device identifier and version code to
 * LocalConnectManager, and forwards later identifier changes to it. A setPosUuid call made before
 * init is overwritten, because init stores the identifier it is given.
 */
package com.dianping.horai.locallan;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.horai.locallan.connect.LocalConnectManager;

public class HoraiConnectManager {
    public static final String TAG = "HoraiConnectManager";

    private Application application;

    private static HoraiConnectManager instance;


    public static HoraiConnectManager getInstance() {
        // Locking on the class keeps two threads from each creating an instance on first use.
        synchronized (HoraiConnectManager.class) {
            if (instance == null) {
                instance = new HoraiConnectManager();
            }
            return instance;
        }
    }

    /**
     * @param application
     * @param posUuid     标识
     * @param versionCode
     */
    public void init(Application application, String posUuid, int versionCode) {
        this.application = application;
        LocalConnectManager.getInstance().init(application, posUuid, versionCode);
    }


    public void setPosUuid(String posUuid) {
        // Null or empty identifiers are ignored, so an identifier that is already set is never
        // cleared from here.
        if (!TextUtils.isEmpty(posUuid)) {
            LocalConnectManager.getInstance().setPosUuid(posUuid);
        }
    }
}
