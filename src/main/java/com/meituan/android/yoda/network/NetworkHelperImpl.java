/*
 * Serves as one shared instance that forwards Yoda's network calls to a Retrofit-based helper, and
 * also sends one-off HTTP requests over a given Android Network. init must run first. It creates
 * the delegate, registers for network-change events and creates the Farmer. Before that, every
 * forwarding method does nothing because doNow drops work while mFarmer is null. Each forwarding
 * method wraps its call in a lambda that reads mNetworkHelper only when it runs and skips the call
 * if the delegate is still null. requestCommonRequest bypasses the delegate: it drives an
 * HttpURLConnection on the calling thread and reports every outcome to the listener.
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelperImpl;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Farmer;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 当前类用作于实现Yoda本身的网络请求功能
 */
public class NetworkHelperImpl extends NetworkHelper {

    /**
     * Tag passed to every LogTracker.trace call in this class.
     */
    private static final String TAG = NetworkHelperImpl.class.getSimpleName();

    /**
     * Static and assigned only in the first init call; doNow runs forwarded requests through it,
     * and while it is null those requests are silently discarded.
     */
    private static Farmer mFarmer;

    /**
     * Delegate created in init. The lambdas copy it into a local first, so the null check and the
     * call see the same reference.
     */
    private NetworkHelper mNetworkHelper;

    /**
     * Lets init create the delegate, listener and Farmer only once, no matter how many times init
     * is called.
     */
    private AtomicBoolean mHasInit = new AtomicBoolean(false);

    /**
     * Returns the shared instance; the nested holder class is initialized, and the instance built,
     * on the first call.
     */
    static NetworkHelperImpl singleInstance() {
        return Stub.INSTANCE;
    }

    /**
     * Holder idiom: JVM class initialization makes creation of INSTANCE lazy and happen exactly
     * once.
     */
    private static class Stub {
        static NetworkHelperImpl INSTANCE = new NetworkHelperImpl();
    }

    @Override
    public synchronized NetworkHelperImpl init(final Context context) {
        // Only the first call passes this check; later calls skip setup but still log and return
        // the same instance. The delegate receives the application context, not the caller's
        // context.
        if (mHasInit.compareAndSet(false, true)) {
            mNetworkHelper = RetrofitNetworkHelperImpl.singleInstance().init(context.getApplicationContext());
            // Network environment changes reported by YodaPlugins reach the delegate through
            // onNetStatusChanged.
            YodaPlugins.getInstance().registerNetEnvChangeListener(this::onNetStatusChanged);
            mFarmer = Farmer.born();
        }
        LogTracker.trace(TAG, "init, mNetworkHelper:" + mNetworkHelper, false);
        return this;
    }

    @Override
    protected synchronized NetworkHelper onNetStatusChanged() {
        if (mNetworkHelper != null) {
            mNetworkHelper.onNetStatusChanged();
        }
        return this;
    }

    @Override
    public void getPageData(final String requestCode, final IRequestListener<YodaResult> listener) {
        // The delegate is read when the runnable executes, not when getPageData is called. A call
        // made before init never reaches the delegate, and the listener is never notified.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.getPageData(requestCode, listener);
            }
        });
    }

    @Override
    public void captchaBitmap(final String requestCode, final String sdkToken, final IRequestListener<BitmapInfo> listener) {
        // Same deferred forwarding as getPageData; the listener receives the bitmap result from
        // the delegate.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.captchaBitmap(requestCode, sdkToken, listener);
            }
        });
    }

    @Override
    public void getBitmap(final String url, final IRequestListener<BitmapInfo> listener) {
        // Forwards a plain URL image fetch; nothing is validated here, so a null url goes straight
        // to the delegate.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.getBitmap(url, listener);
            }
        });
    }

    @Override
    public void requestInfo(final String requestCode, final int answerStatus, final String userAnswer, final String validate, final String sdkToken, final boolean immediately, final HashMap<String, String> fastmap, final IRequestListener<YodaResult> listener) {
        // All arguments, including fastmap and the immediately flag, pass to the delegate
        // unchanged.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.requestInfo(requestCode, answerStatus, userAnswer, validate, sdkToken, immediately, fastmap, listener);
            }
        });
    }

    @Override
    public void requestVerify(final String requestCode, final int answerStatus, final String userAnswer, final String validate, final String sdkToken, final File img, final String path, final boolean fromTiming, final HashMap<String, String> fastmap, final IRequestListener<YodaResult> listener) {
        // Overload carrying an image File and a path; otherwise forwarded the same way as the
        // overload below.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.requestVerify(requestCode, answerStatus, userAnswer, validate, sdkToken, img, path, fromTiming, fastmap, listener);
            }
        });
    }

    @Override
    public void requestVerify(final String requestCode, final int answerStatus, final String userAnswer, final String validate, final String sdkToken, final boolean fromTiming, final HashMap<String, String> fastmap, final IRequestListener<YodaResult> listener) {
        // Overload without image data; it reaches the matching delegate method with the same
        // arguments.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.requestVerify(requestCode, answerStatus, userAnswer, validate, sdkToken, fromTiming, fastmap, listener);
            }
        });
    }

    @Override
    public void requestForMtsiCheck(final String requestCode, final String data, final IRequestListener<ResponseBody> listener) {
        // The listener receives the raw ResponseBody rather than a parsed YodaResult.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.requestForMtsiCheck(requestCode, data, listener);
            }
        });
    }

    @Override
    public void requestAuth(final HashMap<String, String> fastmap, final IRequestListener<YodaResult> listener) {
        // Forwards only fastmap; any other parameters are up to the delegate.
        doNow(() -> {
            NetworkHelper networkHelper = mNetworkHelper;
            if (networkHelper != null) {
                networkHelper.requestAuth(fastmap, listener);
            }
        });
    }

    /**
     * Performs a blocking request on the caller's thread. An empty method defaults to POST. Only
     * POST and GET read a response; any other method connects and then reports success with an
     * empty string. The result callbacks always pass an empty string as their first argument.
     */
    @Override
    public void requestCommonRequest(final Network androidNetwork, final String url, final String httpMethod, final String headersJson, final String paramsJson, final IRequestListener<String> listener, boolean viaMobile) {
        HttpURLConnection connection = null;
        try {
            LogTracker.trace(TAG, "requestCommonRequest url = " + url + ", method = " + httpMethod + ", header=" + headersJson + ", param = " + paramsJson, true);
            // Returns without notifying anyone: a null listener could not be called, and an empty
            // url or null network ends the request silently.
            if (TextUtils.isEmpty(url) || androidNetwork == null || listener == null) {
                return;
            }
            String method = httpMethod;
            if (TextUtils.isEmpty(method)) {
                method = "POST";
            }
            String httpUrl = url;
            // For GET, the JSON in paramsJson becomes query parameters. If paramsJson is not valid
            // JSON, the url is used unchanged.
            if ("GET".equals(method.toUpperCase()) && !TextUtils.isEmpty(paramsJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(paramsJson);
                    Uri uri = Uri.parse(url);
                    StringBuilder stringBuilder = new StringBuilder(url);
                    if (jsonObject.length() > 0) {
                        Iterator keys = jsonObject.keys();
                        boolean hasQuery = !TextUtils.isEmpty(uri.getQuery());
                        int index = 0;
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = jsonObject.optString(key);
                            if (hasQuery) {
                                stringBuilder.append("&");
                            } else {
                                // Without an existing query, only the first pair gets "?" and each
                                // later pair gets "&".
                                if (index == 0) { // first require
                                    stringBuilder.append("?");
                                } else {
                                    stringBuilder.append("&");
                                }
                            }
                            // Keys and values are percent-encoded before they are appended.
                            stringBuilder.append(Uri.encode(key)).append("=").append(Uri.encode(value));
                            index++;
                        }
                    }
                    // An empty JSON object leaves httpUrl equal to url.
                    httpUrl = stringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTracker.trace(TAG, "requestCommonRequest parse header error, = " + e.getMessage(), true);
                }
            }

            // Opening through the Network object binds the socket to that network instead of the
            // default route.
            connection = (HttpURLConnection) androidNetwork.openConnection(new URL(httpUrl));
            connection.setRequestMethod(method.toUpperCase());
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            // Set before the custom headers, so a Content-Type entry in headersJson replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // headersJson holds the headers as a JSON object. If it fails to parse, the request still
            // goes out without them.
            if (!TextUtils.isEmpty(headersJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(headersJson);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        LogTracker.trace(TAG, "key value, = " + key + " " + jsonObject.optString(key), true);
                        connection.setRequestProperty(key, jsonObject.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTracker.trace(TAG, "requestCommonRequest parse header error, = " + e.getMessage(), true);
                }
            }

            connection.connect();
            LogTracker.trace(TAG, "network connect ", true);
            // readLine strips line terminators, so a body of "a\nb" is collected as "ab".
            StringBuffer buffer = new StringBuffer();
            if ("POST".equals(method.toUpperCase())) {
                // A POST with empty paramsJson is sent with no body.
                if (!TextUtils.isEmpty(paramsJson)) {
                    OutputStream outputStream = connection.getOutputStream();
                    OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
                    out.write(paramsJson);
                    out.flush();
                    out.close();
                }
                // getResponseCode sends the request and waits for the status line. Any status
                // outside 200-299 is reported through onError, carrying that status as the error
                // code.
                int resultCode = connection.getResponseCode();
                LogTracker.trace(TAG, "network request success " + resultCode, true);
                if (resultCode >= 200 && resultCode < 300) {
                    InputStream inputStream = connection.getInputStream();
                    String temp = "";
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    while ((temp = in.readLine()) != null) {
                        buffer.append(temp);
                    }
                    in.close();
                    LogTracker.trace(TAG, "requestCommonRequest useHttpConnection post, = " + buffer.toString(), true);
                } else {
                    LogTracker.trace(TAG, "network request fail " + connection.getResponseCode(), true);
                    connection.disconnect();
                    com.meituan.android.yoda.retrofit.Error error = new com.meituan.android.yoda.retrofit.Error();
                    error.code = resultCode;
                    error.message = "network request fail";
                    listener.onError("", error);
                    return;
                }
            } else if ("GET".equals(method.toUpperCase())) {
                int resultCode = connection.getResponseCode();
                LogTracker.trace(TAG, "network request success " + resultCode, true);
                // A 302 is followed once, by hand, to its Location. The new connection only has
                // its method set: the custom headers and the Content-Type default are not applied
                // again. A missing Location makes new URL throw, which the outer catch reports as
                // code 10000.
                if (resultCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    connection.disconnect();
                    String location = connection.getHeaderField("Location");
                    LogTracker.trace(TAG, "requestCommonRequest location url, = " + location, true);

                    URL oUrl = new URL(location);
                    HttpURLConnection connRedirect = (HttpURLConnection) androidNetwork.openConnection(oUrl);

                    connRedirect.setRequestMethod("GET");
                    resultCode = connRedirect.getResponseCode();
                    // Replacing connection makes the body read, the error path and the final
                    // disconnect use the redirected connection.
                    connection = connRedirect;
                }
                // A second redirect is not followed; its 3xx code falls into the error branch.
                if (resultCode >= 200 && resultCode < 300) {
                    InputStream inputStream = connection.getInputStream();
                    String temp = "";
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    while ((temp = in.readLine()) != null) {
                        buffer.append(temp);
                    }
                    in.close();
                    LogTracker.trace(TAG, "requestCommonRequest useHttpConnection get, = " + buffer.toString(), true);
                } else {
                    LogTracker.trace(TAG, "network request fail " + connection.getResponseCode(), true);
                    connection.disconnect();
                    com.meituan.android.yoda.retrofit.Error error = new com.meituan.android.yoda.retrofit.Error();
                    error.code = resultCode;
                    error.message = "network request fail";
                    listener.onError("", error);
                    return;
                }
            }
            // Success path: the connection is closed before the listener receives the joined body,
            // which is empty for methods other than POST and GET.
            connection.disconnect();
            listener.onSuccess("", buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            com.meituan.android.yoda.retrofit.Error error = new com.meituan.android.yoda.retrofit.Error();
            error.code = 10000;
            error.message = e.getMessage();
            listener.onError("", error);
            LogTracker.trace(TAG, "requestCommonRequest useHttpConnection, = " + e.getMessage(), true);
        }
    }

    /**
     * Synchronized with init, so a runnable submitted during init sees mFarmer either unset, and
     * is dropped, or fully set.
     */
    private synchronized void doNow(final Runnable runnable) {
        if (mFarmer != null) {
            mFarmer.doNow(runnable);
        }
    }
}
