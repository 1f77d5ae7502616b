// Stand-in for the device-uuid SDK (com.meituan.uuid.GetUUID): the uuid is made on this device
// (a random one, kept in the app's preferences "uuid_sdk") instead of being issued by a server.
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public final class GetUUID {
    private static final GetUUID INSTANCE = new GetUUID();
    private static final String PREFS = "uuid_sdk";
    private static final String KEY = "uuid";

    private GetUUID() {
    }

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    /** The stored uuid, or "" when none was made yet. */
    public String loadUUIDFromLocalCacheInstant(Context context) {
        if (context == null) {
            return "";
        }
        return prefs(context).getString(KEY, "");
    }

    /** The stored uuid, made and stored first when there is none. */
    public synchronized String getUUID(Context context) {
        String uuid = loadUUIDFromLocalCacheInstant(context);
        if (uuid.isEmpty() && context != null) {
            uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            prefs(context).edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }

    /** The stored uuid ("" when none); the uuid here never changes once made. */
    public String loadUUIDFromSelfCache(Context context, UUIDChangedListener listener) {
        return loadUUIDFromLocalCacheInstant(context);
    }

    /** Tells the listener the uuid at once when it is already made. */
    public void registerUUIDListener(UUIDListener listener) {
        Context context = null;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
        }
        String uuid = loadUUIDFromLocalCacheInstant(context);
        if (listener != null && !uuid.isEmpty()) {
            listener.notify(context, uuid);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
