/*
 * Puts the platform SensorManager behind the MtSensorManager interface and passes each call on to
 * it. The constructor looks the service up; on any exception it prints the stack trace and keeps a
 * null manager. With a null manager, sensor lookups return null, registration returns false,
 * unregistering does nothing and getSensorList returns a fresh empty list.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtSensorManager;

import java.util.ArrayList;
import java.util.List;

public class DefSensorManager implements MtSensorManager {

    private SensorManager sensorManager;

    public DefSensorManager(@NonNull Context context) {
        // A null context, despite the annotation, raises NullPointerException here, and the catch
        // turns it into a null manager.
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Sensor getDefaultSensor(int type) {
        if (sensorManager == null) {
            return null;
        }
        return sensorManager.getDefaultSensor(type);
    }

    /**
     * Only the annotation marks the API 21 requirement; callers must check the SDK level.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Sensor getDefaultSensor(int type, boolean wakeUp) {
        if (sensorManager == null) {
            return null;
        }
        return sensorManager.getDefaultSensor(type, wakeUp);
    }

    /**
     * samplingPeriodUs is a delay in microseconds or one of the platform SENSOR_DELAY constants;
     * false means no manager exists or the sensor could not be registered.
     */
    @Override
    public boolean registerListener(final SensorEventListener listener, final Sensor sensor, final int samplingPeriodUs) {
        if (sensorManager == null) {
            return false;
        }
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    @Override
    public boolean registerListener(final SensorEventListener listener, final Sensor sensor,
                                    final int samplingPeriodUs, Handler handler) {
        if (sensorManager == null) {
            return false;
        }
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    /**
     * maxReportLatencyUs lets the platform batch events for up to that delay; zero asks for each
     * event to be delivered at once.
     */
    @Override
    public boolean registerListener(final SensorEventListener listener, final Sensor sensor, int samplingPeriodUs,
                                    int maxReportLatencyUs) {
        if (sensorManager == null) {
            return false;
        }
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    @Override
    public boolean registerListener(final SensorEventListener listener, final Sensor sensor, int samplingPeriodUs,
                                    int maxReportLatencyUs, Handler handler) {
        if (sensorManager == null) {
            return false;
        }
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler);
    }

    /**
     * Removes the listener from every sensor it was registered for; the two-argument form removes
     * it from one sensor only.
     */
    @Override
    public void unregisterListener(final SensorEventListener listener) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    @Override
    public void unregisterListener(final SensorEventListener listener, final Sensor sensor) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener, sensor);
        }
    }

    @Override
    public List<Sensor> getSensorList(final int type) {
        if (sensorManager != null) {
            return sensorManager.getSensorList(type);
        }
        // A new, mutable empty list on each call, so callers may change it freely.
        return new ArrayList<>();
    }
}
