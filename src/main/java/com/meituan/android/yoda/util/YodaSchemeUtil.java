/*
 * Starts verification and web pages through intents and routes the verification outcome back to
 * callers. launchUrl adds the request code, environment mode and theme id to a scheme URL. It then
 * registers a one-shot receiver for the result broadcast, starts the activity, and adds the
 * caller's listener to the shared list held by YodaRouterTransparentActivity. When the broadcast
 * arrives, every live listener in that list is notified, the list is cleared, and the receiver
 * unregisters itself. launchV2 is the default-URL entry point and also reports a monitoring event,
 * while the two KNB helpers only open a page for a URL.
 */
package com.meituan.android.yoda.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaKNBActivity;
import com.meituan.android.yoda.activity.YodaRouterTransparentActivity;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.monitor.report.CatMonitorUtil;
import com.meituan.android.yoda.retrofit.Error;

import java.lang.ref.WeakReference;
import java.util.List;

public class YodaSchemeUtil {

    private static final String TAG = "SchemeUtil";
    /**
     * Scheme URL used by launchV2; launchUrl appends its query parameters to it.
     */
    private static final String DEFAULT_URL = "yoda://www.vendor.example/v2/verify";

    // 结果广播Action
    public static final String BROADCAST_ACTION = "com.meituan.android.yoda.result";

    /**
     * Data URI for startKNBPage; the page address travels separately in the url extra, not in this
     * URI.
     */
    private static final String IMEITUAN_SCHEME_WEB = "hostapp://www.vendor.example/web";
    private static final String KNB_KEY_URL = "url";

    /**
     * Expects a non-null context and url. The receiver captures requestCode, so every listener
     * pending in the shared list is called with this launch's code, including listeners added by
     * earlier launches.
     */
    public static void launchUrl(Context context, String url, final String requestCode, int captchaMode, int themeId, final YodaResponseListener responseListener) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Example: DEFAULT_URL with requestCode "abc", captchaMode 1 and themeId 0 becomes
        // DEFAULT_URL?requestCode=abc&env=1&themeResId=0.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("requestCode", requestCode);
        uriBuilder.appendQueryParameter("env", String.valueOf(captchaMode));
        uriBuilder.appendQueryParameter("themeResId", String.valueOf(themeId));
        Uri uri = uriBuilder.build();

        intent.setData(uri);
        // Limiting the intent to this app's package stops the view intent from resolving to
        // activities in other apps.
        intent.setPackage(context.getPackageName());
        // Intent Flag: 在其他Task中启动Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Registered without a handler, so onReceive runs on the main thread. It handles the first
        // matching broadcast and then unregisters itself.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -2: 内部错误, -1: 错误, 0: 取消, 1: 成功
                int code = intent.getIntExtra("errorCode", -2);
                LogTracker.trace(TAG, "onReceive, code = " + code, true);

                try {
                    // The shared list holds weak references, so listeners whose owners have been
                    // collected come back null and are skipped.
                    List<WeakReference<YodaResponseListener>> yodaListenerList = YodaRouterTransparentActivity.getYodaListenerList();
                    // Any other code goes to default: no listener is called, but the finally block
                    // still clears the list.
                    switch(code) {
                        case 1:
                            // Null if the sender left it out; it is passed to listeners unchanged.
                            String responseCode = intent.getStringExtra("responseCode");
                            if (yodaListenerList != null) {
                                for (WeakReference<YodaResponseListener> listenerWrf: yodaListenerList) {
                                    LogTracker.trace(TAG, "onReceive, callback success.", true);
                                    if (listenerWrf != null) {
                                        YodaResponseListener listener = listenerWrf.get();
                                        if (listener != null) {
                                            // Each callback has its own try, so a listener that
                                            // throws does not stop the rest from being notified.
                                            try {
                                                listener.onYodaResponse(requestCode, responseCode);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case -1:
                            Error yodaError = null;
                            try {
                                // A missing extra leaves yodaError null, and listeners then get
                                // onError with null; a failed cast is caught and also leaves it
                                // null.
                                yodaError = (Error) intent.getSerializableExtra("error");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (yodaListenerList != null) {
                                for (WeakReference<YodaResponseListener> listenerWrf: yodaListenerList) {
                                    LogTracker.trace(TAG, "onReceive, callback error.", true);
                                    if (listenerWrf != null) {
                                        YodaResponseListener listener = listenerWrf.get();
                                        if (listener != null) {
                                            try {
                                                listener.onError(requestCode, yodaError);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 0:
                            if (yodaListenerList != null) {
                                for (WeakReference<YodaResponseListener> listenerWrf: yodaListenerList) {
                                    LogTracker.trace(TAG, "onReceive, callback cancel.", true);
                                    if (listenerWrf != null) {
                                        YodaResponseListener listener = listenerWrf.get();
                                        if (listener != null) {
                                            try {
                                                listener.onCancel(requestCode);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case -2:
                            if (yodaListenerList != null) {
                                for (WeakReference<YodaResponseListener> listenerWrf: yodaListenerList) {
                                    LogTracker.trace(TAG, "onReceive, callback error.", true);
                                    if (listenerWrf != null) {
                                        YodaResponseListener listener = listenerWrf.get();
                                        if (listener != null) {
                                            try {
                                                // This code carries no error object, so each
                                                // listener receives a newly built Error with code
                                                // -2.
                                                listener.onError(requestCode, new Error(-2, "内部错误"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 1. 无论哪种结果，都结束后清除旧的监听列表
                    YodaRouterTransparentActivity.cleanYodaListenerList();
                    LogTracker.trace(TAG, "callback complete, clear listener list.", true);
                }

                // Runs after the list is cleared, so later broadcasts with this action no longer
                // reach this receiver; each launch registers its own.
                context.unregisterReceiver(this);
            }
        };

        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is flagged not exported, so broadcasts from other apps are
            // not delivered to it.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before 33 a receiver can't be registered unexported, so only senders holding the
            // app's own signature permission reach it.
            context.registerReceiver(receiver, intentFilter, context.getPackageName() + ".permission.YODA_RESULT", null);
        }

        context.startActivity(intent);
        // 2. 注册新的监听
        YodaRouterTransparentActivity.registerYodaListener(responseListener);
        // The logged size counts every listener still pending in the shared list, not only the one
        // just added.
        LogTracker.trace(TAG, "launchUrl with requestCode = " + requestCode + ", listener = " + YodaRouterTransparentActivity.getYodaListenerList().size(), true);
    }

    /**
     * Returns without launching or reporting when context is null or requestCode is null or empty.
     */
    public static void launchV2(Context context, String requestCode, int captchaMode, int themeId, YodaResponseListener responseListener) {
        if (context == null || TextUtils.isEmpty(requestCode)) {
            return;
        }
        launchUrl(context, DEFAULT_URL, requestCode, captchaMode, themeId, responseListener);

        JsonObject json = new JsonObject();
        json.addProperty("requestCode", requestCode);
        // The monitoring event is sent only after a launch has been started and carries the
        // request code.
        CatMonitorUtil.monitor("yoda_mtsi_intercept_call", 200, 10, json);
    }

    public static void startKNBPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // No component or package is set, so the system resolves the handler from the data URI
        // alone.
        final Intent intent = new Intent();
        final Uri uri = Uri.parse(IMEITUAN_SCHEME_WEB);
        intent.setData(uri);
        intent.putExtra(KNB_KEY_URL, url);
        context.startActivity(intent);
    }

    public static void startYodaKNBPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        LogTracker.trace(TAG, "startYodaKNBPage, url = " + url, true);
        // Explicit intent to YodaKNBActivity, unlike startKNBPage, so no scheme resolution takes
        // place.
        final Intent intent = new Intent(context, YodaKNBActivity.class);
        intent.putExtra(KNB_KEY_URL, url);
        context.startActivity(intent);
    }
}
