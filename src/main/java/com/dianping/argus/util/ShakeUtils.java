/*
 * Attaches a ShakeListener to the device's default accelerometer at normal delay, and detaches it
 * again. register returns the SensorManager it used, which is the one unregister needs, so callers
 * keep it for the later call.
 */
package com.dianping.argus.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dianping.argus.model.ShakeListener;

public class ShakeUtils {
    public static SensorManager registerShakeListener(Context context, ShakeListener shakeListener) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        return sensorManager;
    }

    public static void unregisterShakeListener(SensorManager sensorManager, ShakeListener shakeListener) {
        sensorManager.unregisterListener(shakeListener);
    }
}
