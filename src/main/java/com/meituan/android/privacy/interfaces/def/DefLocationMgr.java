/*
 * Wraps the platform LocationManager behind the MtLocationManager interface and passes each call
 * on unchanged once a manager exists. The constructor looks the service up from the context held
 * by the base class. It leaves the field null if that context is null or the lookup throws. Each
 * method checks that field first; when it is null it skips the platform and returns a neutral
 * value: null for locations, provider lists and status, false for booleans, an empty string for
 * the best provider, and nothing for void calls. No listener, callback or intent is tracked here,
 * so the platform pairs each registration with its removal.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtLocationManager;

import java.util.List;

public class DefLocationMgr extends DefBaseMgr implements MtLocationManager {

    /**
     * Set once in the constructor and never reassigned; null sends every later call down its
     * fallback branch.
     */
    private LocationManager manager;

    public DefLocationMgr(@NonNull Context context, @NonNull String appKey) {
        super(context, appKey);
        // mContext comes from the base-class constructor, so it can only be read after super has
        // run.
        if (mContext != null) {
            // Any exception from the service lookup is swallowed, so construction never fails here
            // and manager simply stays null.
            try {
                manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @Nullable
    public Location getLastKnownLocation(String provider) {
        // Returns null both when no manager exists and when the platform has no cached fix for the
        // provider, so callers cannot tell the two cases apart.
        if (manager == null) {
            return null;
        }
        return manager.getLastKnownLocation(provider);
    }

    @Override
    public void removeTestProvider(String provider) {
        if (manager == null) {
            return;
        }
        manager.removeTestProvider(provider);
    }

    @Override
    public List<String> getAllProviders() {
        if (manager == null) {
            return null;
        }
        return manager.getAllProviders();
    }

    /**
     * The annotation only informs lint; nothing here checks the SDK level, so callers must guard
     * calls below API 28 themselves.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public boolean isLocationEnabled() {
        if (manager == null) {
            return false;
        }
        return manager.isLocationEnabled();
    }

    @Override
    public String getBestProvider(@NonNull Criteria criteria, boolean enabledOnly) {
        // Falls back to an empty string, while the platform call itself returns null when no
        // provider matches, so callers should treat both as meaning no provider.
        if (manager == null) {
            return "";
        }
        return manager.getBestProvider(criteria, enabledOnly);
    }

    @Override
    public boolean sendExtraCommand(@NonNull String provider, @NonNull String command, @Nullable Bundle extras) {
        if (manager == null) {
            return false;
        }
        return manager.sendExtraCommand(provider, command, extras);
    }

    /**
     * This listener variant takes no Looper, so the platform delivers callbacks on the calling
     * thread's Looper and the calling thread must have one.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance,
                                       @NonNull LocationListener listener) {
        if (manager == null) {
            return;
        }
        manager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }


    /**
     * The PendingIntent variants deliver fixes as broadcasts to the intent instead of calling a
     * listener.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(long minTime, float minDistance, @NonNull Criteria criteria,
                                       @NonNull PendingIntent intent) {
        if (manager == null) {
            return;
        }
        manager.requestLocationUpdates(minTime, minDistance, criteria, intent);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance,
                                       @NonNull PendingIntent intent) {
        if (manager == null) {
            return;
        }
        manager.requestLocationUpdates(provider, minTime, minDistance, intent);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener listener, Looper looper) {
        if (manager == null) {
            return;
        }
        manager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
    }

    /**
     * Single-update variants ask for one fix only; a null Looper makes the platform use the
     * calling thread's Looper.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(@NonNull String provider, @NonNull LocationListener listener, @Nullable Looper looper) {
        if (manager == null) {
            return;
        }
        manager.requestSingleUpdate(provider, listener, looper);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(@NonNull Criteria criteria, @NonNull LocationListener listener, @Nullable Looper looper) {
        if (manager == null) {
            return;
        }
        manager.requestSingleUpdate(criteria, listener, looper);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(@NonNull String provider, @NonNull PendingIntent intent) {
        if (manager == null) {
            return;
        }
        manager.requestSingleUpdate(provider, intent);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(@NonNull Criteria criteria, @NonNull PendingIntent intent) {
        if (manager == null) {
            return;
        }
        manager.requestSingleUpdate(criteria, intent);
    }

    /**
     * Removes updates registered with this listener through any of the listener-based request
     * methods; without a manager it does nothing.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void removeUpdates(LocationListener listener) {
        if (manager == null) {
            return;
        }
        manager.removeUpdates(listener);
    }

    /**
     * Synchronized on this instance, like unregisterGnssStatusCallback and the NMEA methods, so
     * these register and remove calls never interleave on one wrapper; the measurement and
     * GpsStatus methods are not synchronized.
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (manager == null) {
            return;
        }
        manager.registerGnssStatusCallback(callback);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (manager == null) {
            return;
        }
        manager.unregisterGnssStatusCallback(callback);
    }

    /**
     * Legacy GpsStatus listener path; false without a manager, the same value the platform returns
     * when it cannot add the listener.
     */
    @Override
    @SuppressLint("MissingPermission")
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (manager == null) {
            return false;
        }
        return manager.addGpsStatusListener(listener);
    }

    @Override
    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (manager == null) {
            return;
        }
        manager.removeGpsStatusListener(listener);
    }

    @SuppressLint("MissingPermission")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void addNmeaListener(@NonNull OnNmeaMessageListener listener) {
        if (manager == null) {
            return;
        }
        manager.addNmeaListener(listener);
    }

    @SuppressLint("MissingPermission")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void addNmeaListener(@NonNull OnNmeaMessageListener listener, @NonNull Handler handler) {
        if (manager == null) {
            return;
        }
        manager.addNmeaListener(listener, handler);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void removeNmeaListener(@NonNull OnNmeaMessageListener listener) {
        if (manager == null) {
            return;
        }
        manager.removeNmeaListener(listener);
    }

    /**
     * Both measurement-callback overloads return false without a manager, and the platform also
     * returns false when registration does not succeed.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean registerGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback) {
        if (manager == null) {
            return false;
        }
        return manager.registerGnssMeasurementsCallback(callback);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void unregisterGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback) {
        if (manager == null) {
            return;
        }
        manager.unregisterGnssMeasurementsCallback(callback);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean registerGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback, @Nullable Handler handler) {
        if (manager == null) {
            return false;
        }
        return manager.registerGnssMeasurementsCallback(callback, handler);
    }

    /**
     * The null check is written the other way round from the other methods but gives the same
     * result: false when no manager exists.
     */
    @Override
    public boolean isProviderEnabled(@NonNull String provider) {
        if (manager != null) {
            return manager.isProviderEnabled(provider);
        }
        return false;
    }

    /**
     * The platform fills and returns the status passed in, or creates one when it is null; without
     * a manager the result is always null.
     */
    @Override
    @SuppressLint("MissingPermission")
    public GpsStatus getGpsStatus(@Nullable GpsStatus status) {
        if (manager == null) {
            return null;
        }
        return manager.getGpsStatus(status);
    }
}
