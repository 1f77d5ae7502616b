/*
 * Fans connection-state callbacks out to a set of listeners kept under string keys, and is itself
 * such a listener, forwarding each onConnectingOrSuccess and onConnectFailed call to every
 * registered one. Callers get one shared instance through getInstance, add listeners with put, and
 * drop them with remove or clear. When a key is registered for the first time, each device from
 * DeviceRepository.loadAllDevices has its connect status replayed to all listeners through posts
 * to the main thread. Direct forwarding runs on the caller's thread. Every public method holds the
 * instance lock, so registration and forwarding never interleave.
 */
package com.meituan.diancan.nbconnect.controller.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class ConnectStateDispatcher implements OnConnectStateListener {
    private static ConnectStateDispatcher instance;


    /**
     * Bound to the main looper so replayed states reach listeners on the UI thread; it is static,
     * so clear cancels pending posts from every use of this handler.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the caller's string; putting an existing key replaces its listener.
     */
    private volatile ConcurrentHashMap<String, OnConnectStateListener> listeners = new ConcurrentHashMap<>();

    public static ConnectStateDispatcher getInstance() {
        synchronized (ConnectStateDispatcher.class) {
            if (instance == null) {
                synchronized (ConnectStateDispatcher.class) {
                    instance = new ConnectStateDispatcher();
                }
            }
        }
        return instance;
    }

    public synchronized void put(String key, OnConnectStateListener listener) {
        // Only a new key triggers the replay; an existing key just has its listener replaced
        // below, with no replay.
        if (!listeners.containsKey(key)) {
            this.listeners.put(key, listener);
            Log.e("TTT", "put1 :" + listeners.size());
            List<BaseDevice> baseDevices = DeviceRepository.getInstance().loadAllDevices();
            Timber.tag("TTT").e("ConnectStateDispatcher put2 baseDevices.size :%s", baseDevices.size());
            // 新监听者加入时，把已保存设备的当前状态推送给所有监听者
            for (BaseDevice baseDevice : baseDevices) {
                // Connect type 0 is logged by remote address and port, and any other type by MAC
                // address.
                if (baseDevice.getConnectType() == 0) {
                    NBLog.getInstance().d(baseDevice.getDeviceName() + " remoteAddress:" + baseDevice.getRemoteAddress() + " port:" + baseDevice.getPort());
                } else {
                    NBLog.getInstance().d(baseDevice.getDeviceName() + " macAddress:" + baseDevice.getMacAddress());
                }
                Log.e("TTT", "put3");
                // Posts to every listener, not only the new one, so listeners registered earlier
                // get each saved device again; for example, two listeners and three saved devices
                // give six posted callbacks.
                for (OnConnectStateListener onConnectStateListener : this.listeners.values()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The status is read when the runnable runs on the main thread, so it
                            // can differ from the status at the time of the post.
                            onConnectStateListener.onConnectingOrSuccess(baseDevice, baseDevice.getConnectStatus());
                        }
                    });
                }
                Log.e("TTT", "put4");
            }
            Log.e("TTT", "put5");
        }
        this.listeners.put(key, listener);
        Log.e("TTT", "put6");
    }

    public synchronized OnConnectStateListener remove(String key) {
        return listeners.remove(key);
    }

    public synchronized void clear() {
        try {
            // ConcurrentHashMap iterators tolerate removal during iteration, so this empties the
            // map without a ConcurrentModificationException.
            for (Map.Entry<String, OnConnectStateListener> listener : listeners.entrySet()) {
                listeners.remove(listener.getKey());
            }
            // A null token removes every pending callback and message, so replays from put that
            // were not yet delivered are dropped.
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public synchronized void onConnectingOrSuccess(BaseDevice baseDevice, int status) {
        // Unlike the replay in put, this calls each listener synchronously on the caller's thread
        // while holding the lock.
        for (OnConnectStateListener onConnectStateListener : this.listeners.values()) {
            onConnectStateListener.onConnectingOrSuccess(baseDevice, status);
        }
    }

    @Override
    public synchronized void onConnectFailed(BaseDevice baseDevice, int status, String errorMessage) {
        for (OnConnectStateListener onConnectStateListener : listeners.values()) {
            onConnectStateListener.onConnectFailed(baseDevice, status, errorMessage);
        }
    }


}
