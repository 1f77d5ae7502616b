/*
 * Declares the sensor calls that callers reach through the privacy layer. Each signature matches
 * the SensorManager method of the same name, so an implementation can forward each call to the
 * platform service, or first decide whether to let it through.
 */
package com.meituan.android.privacy.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import java.util.List;

/**
 * Guarded SensorManager as the privacy layer hands it out (DefSensorManager is its default).
 */
public interface MtSensorManager {

    Sensor getDefaultSensor(int type);

    Sensor getDefaultSensor(int type, boolean wakeUp);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs);

    /**
     * As with the platform method, the Handler decides which thread's looper delivers the sensor
     * events.
     */
    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler);

    /**
     * maxReportLatencyUs lets the platform batch events and deliver them late by up to that many
     * microseconds.
     */
    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler);

    void unregisterListener(SensorEventListener listener);

    /**
     * Unlike the one-argument overload, this one detaches the listener from this sensor only.
     */
    void unregisterListener(SensorEventListener listener, Sensor sensor);

    List<Sensor> getSensorList(int type);
}
