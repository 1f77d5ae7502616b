/*
 * Contract that follows android.location.LocationManager: provider queries, continuous and
 * one-shot updates, and status callbacks from both the older GpsStatus API and the GNSS API.
 * Updates go to a LocationListener or a PendingIntent, and the listener forms may name the Looper
 * that runs them.
 */
package com.meituan.android.privacy.interfaces;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.util.List;

/**
 * Guarded LocationManager as the privacy layer hands it out (DefLocationMgr is its default).
 */
public interface MtLocationManager {

    /**
     * May return null when the provider has no cached fix.
     */
    Location getLastKnownLocation(String provider);

    void removeTestProvider(String provider);

    List<String> getAllProviders();

    boolean isLocationEnabled();

    /**
     * enabledOnly true limits the choice to enabled providers; may return null.
     */
    String getBestProvider(@NonNull Criteria criteria, boolean enabledOnly);

    boolean sendExtraCommand(@NonNull String provider, @NonNull String command, @Nullable Bundle extras);

    /**
     * minTime is in milliseconds and minDistance in metres; e.g. 1000 and 10f ask for updates at
     * least a second apart and only after 10 m of movement.
     */
    void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener listener);

    /**
     * With Criteria the platform chooses the provider; the Location arrives as an extra of the
     * fired Intent.
     */
    void requestLocationUpdates(long minTime, float minDistance, @NonNull Criteria criteria, @NonNull PendingIntent intent);

    void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull PendingIntent intent);

    /**
     * Listener callbacks run on the looper's thread rather than on the calling thread.
     */
    void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener listener, Looper looper);

    /**
     * Delivers one fix and then ends the request by itself; a null looper uses the calling
     * thread's.
     */
    void requestSingleUpdate(@NonNull String provider, @NonNull LocationListener listener, @Nullable Looper looper);

    void requestSingleUpdate(@NonNull Criteria criteria, @NonNull LocationListener listener, @Nullable Looper looper);

    void requestSingleUpdate(@NonNull String provider, @NonNull PendingIntent intent);

    void requestSingleUpdate(@NonNull Criteria criteria, @NonNull PendingIntent intent);

    void removeUpdates(LocationListener listener);

    void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback);

    void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback);

    /**
     * Legacy status API; the registerGnssStatusCallback pair is its newer counterpart.
     */
    boolean addGpsStatusListener(GpsStatus.Listener listener);

    void removeGpsStatusListener(GpsStatus.Listener listener);

    void addNmeaListener(@NonNull OnNmeaMessageListener listener);

    void addNmeaListener(@NonNull OnNmeaMessageListener listener, @NonNull Handler handler);

    void removeNmeaListener(@NonNull OnNmeaMessageListener listener);

    boolean registerGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback);

    void unregisterGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback);

    /**
     * Returns false when the device does not support raw GNSS measurements.
     */
    boolean registerGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback, @Nullable Handler handler);

    boolean isProviderEnabled(@NonNull String provider);

    /**
     * Fills status when one is given, otherwise returns a new GpsStatus.
     */
    GpsStatus getGpsStatus(@Nullable GpsStatus status);
}
