/*
 * Watches accelerometer readings for a shake, and on each shake asks the ShakeEnvProvider for a
 * screenshot, then logs its tag, page info and image path through CodeArgus.e. Six counters record
 * spikes beyond ±13 on each axis. A shake is declared once one axis has seen both a positive and a
 * negative spike. The counters are reset on a shake, or on any reading where all three axes are
 * under 10 in magnitude.
 */
package com.dianping.argus.model;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.dianping.argus.CodeArgus;
import com.dianping.argus.ShakeEnvProvider;

public class ShakeListener implements SensorEventListener {
    private static final String TAG = "ShakeListener";
    /**
     * These limits are in the units of event.values, which is m/s² for the accelerometer. A device
     * lying still reads about 9.8 on its upward axis, just under the still limit.
     */
    private final int SHAKE_VALVE = 13;
    private final int STILL_VALVE = 10;
    private boolean processShaking = false;
    ShakeEnvProvider shakeEnvProvider;

    public ShakeListener(ShakeEnvProvider shakeEnvProvider) {
        this.shakeEnvProvider = shakeEnvProvider;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings that arrive while a screenshot is being handled are dropped.
        if (processShaking){
            return;
        }

        float[] values = event.values;

        boolean isShaking = isShaking(values);
        boolean isStill = isStill(values);

        // Clearing before handling the shake means the next shake must again collect a spike in
        // both directions on some axis.
        if (isStill || isShaking){
            clearRecord();
        }

        if (isShaking){
            processShaking = true;
            String imagePath = this.shakeEnvProvider.takeScreenShot();
            CodeArgus.e(this.shakeEnvProvider.getTag(), this.shakeEnvProvider.getPageInfo().toString(), imagePath);
            processShaking = false;
        }
    }

    private boolean isShaking(float[] vs){
        boolean result = false;
        float x = vs[0];
        float y = vs[1];
        float z = vs[2];

        if (x > SHAKE_VALVE)
            pX++;
        if (x < -SHAKE_VALVE)
            nX++;
        if (y > SHAKE_VALVE)
            pY++;
        if (y < -SHAKE_VALVE)
            nY++;
        if (z > SHAKE_VALVE)
            pZ++;
        if (z < -SHAKE_VALVE)
            nZ++;

        // For example, x = 14 on one reading and x = -15 on a later one, with no still reading
        // between, gives pX = 1 and nX = 1, which is a shake.
        if ((pX > 0 && nX > 0) || (pY > 0 && nY > 0) || (pZ > 0 && nZ > 0)) {
            result = true;
        }
        return result;
    }

    private boolean isStill(float[] vs){
        float x = vs[0];
        float y = vs[1];
        float z = vs[2];
        return Math.abs(x) < STILL_VALVE && Math.abs(y) < STILL_VALVE && Math.abs(z) < STILL_VALVE;
    }

    /**
     * These counters persist across readings and are only zeroed by clearRecord.
     */
    int pX = 0;
    int nX = 0;
    int pY = 0;
    int nY = 0;
    int pZ = 0;
    int nZ = 0;

    private void clearRecord() {
        pX = 0;
        nX = 0;
        pY = 0;
        nY = 0;
        pZ = 0;
        nZ = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
