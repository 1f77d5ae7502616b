/*
 * Serves web resources for a page from an offline cache, falling back to a network download that
 * is written back into the cache once the caller has read it. getOffResponse matches the requested
 * URL against the page held in mCurrentUrl to find a scope and its ServiceConfig. It then either
 * opens the cached file or calls downloadOffResponse. register, unregister and putCache check
 * their arguments against the same current URL before handing off to ServiceWorkerManager.
 * setCurrentUrl must be called first: with no current URL, getOffResponse returns null, register
 * reports an error and putCache returns false.
 */
package com.dianping.titans.service;

import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceWorker {

    /**
     * These are the scope schemes register accepts. The comparison uses exact, case-sensitive
     * equals, so only a lowercase "https" scheme passes.
     */
    private static final String[] WORKER_SCHEMES = new String[]{"https"};

    /**
     * Volatile, so a page URL set on one thread is seen by getOffResponse, register and putCache
     * running on others. It drives scope matching, the register prefix check and the putCache host
     * check.
     */
    private volatile String mCurrentUrl;

    public void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Returns a response for url built from cache or network, or null when the platform version,
     * the offline switch or the scope config rules it out. Any throwable becomes null unless
     * KNBWebManager reports debug mode, in which case it is rethrown wrapped in a
     * RuntimeException.
     */
    public OffResponse getOffResponse(final String url) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return null;
            }

            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mCurrentUrl)) {
                return null;
            }

            boolean usingOffline = KNBConfig.getBooleanConfig("switch_using_offline", false);
            if (!usingOffline)
                return null;

            // Takes the first config whose scope matches both the requested URL and the current
            // page. first is the scope string and second is its config.
            Pair<String, ServiceConfig> datas = ServiceWorkerManager.getInstance().getFirstMatchedConfig(url, mCurrentUrl);
            if (datas == null) {
                return null;
            }

            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "getOffResponse url: " + url + " scope: " + datas.first + " config: " + datas.second);
            }

            ServiceConfig config = datas.second;
            // An excluded config means the URL falls in a scope but is not served from this worker
            // at all, not even by download.
            if (config.isExclude()) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.e("knb_sw", "getOffResponse url: " + url + " scope: " + datas.first + " config: " + datas.second + " excluded");
                }
                return null;
            }

            CacheManager cacheManager = CacheManager.getInstance();
            if (cacheManager == null)
                return null;

            final String scope = datas.first;

            cacheManager.visitScope(scope);

            // These defaults apply to both the cache path and the download path.
            // downloadOffResponse replaces errMsg and err only when a response body arrives, so a
            // failed download still carries "Cache OK".
            OffResponse bundle = new OffResponse();
            bundle.encoding = "UTF-8";
            bundle.errMsg = "Cache OK";
            String mime = config.getMime();
            if (TextUtils.isEmpty(mime)) {
                mime = Util.getDefaultMime(url);
            }
            bundle.mime = mime;
            bundle.scope = scope;
            // The same key indexes the CacheInfo entry and names the file inside the scope
            // directory.
            final String key = FileUtil.getCacheKey(url, config.isNoQuery());
            CacheInfo info = cacheManager.getCacheInfo(scope, key);
            // A cache hit needs both stored info and the config's validity check. Otherwise
            // control drops through to the download below.
            if (info != null && config.isValid(info)) {
                boolean readSucceed = false;
                try {
                    File saveFile = new File(FileUtil.getScopeDir(scope), key);
                    // checkAndSetRead(key, true) marks the file as being read. If the file is gone
                    // or that mark cannot be taken, the entry's info is removed and null is
                    // returned without trying the network.
                    if (saveFile.exists() && ResourceRWGuarder.checkAndSetRead(key, true)) {
                        readSucceed = true;
                        // Header precedence: cached response headers go in first, then config
                        // headers overriding equal names. URL-based defaults are used only if both
                        // are empty.
                        final Map<String, String> headers = new HashMap<>();
                        headers.putAll(info.headers);
                        Map<String, String> diyHeaders = config.getHeaders();
                        if (diyHeaders != null) {
                            headers.putAll(diyHeaders);
                        }

                        if (headers.isEmpty()) {
                            headers.putAll(Util.getDefaultHeaders(url));
                        }

                        bundle.headers = headers;
                        // LocalOffStream releases the read mark when the caller closes it, so the
                        // mark stays held for as long as the stream is open.
                        bundle.data = new LocalOffStream(saveFile);
                        bundle.err = 200;
                        bundle.size = saveFile.length();
                        return bundle;
                    } else {
                        cacheManager.removeCacheInfo(scope, key);
                    }
                    return null;
                } catch (Exception e) {
                    if (ServiceWorkerManager.DEBUG) {
                        Log.e("knb_sw", "worker.run", e);
                    }
                    bundle.data = null;
                    if (readSucceed) {
                        ResourceRWGuarder.checkAndSetRead(key, false);
                    }
                }
            }

            // This map is created before the download so downloadOffResponse can add the response
            // headers into it. Config headers are added afterwards and so override response
            // headers with the same name.
            Map<String, String> headers = new HashMap<>();
            bundle.headers = headers;

            // On a failed download the bundle is still returned, without the status, size and
            // stream that downloadOffResponse would have set.
            downloadOffResponse(url, scope, key, bundle);

            Map<String, String> diyHeaders = config.getHeaders();
            if (diyHeaders != null) {
                headers.putAll(diyHeaders);
            }
            if (headers.isEmpty()) {
                headers.putAll(Util.getDefaultHeaders(url));
            }

            return bundle;
        } catch (Throwable t) {
            // Outside debug mode the loop body returns null at once. In debug mode the loop is
            // skipped and the throwable is rethrown.
            while (!KNBWebManager.isDebug()) {
                try {
                    return null;
                } catch (Throwable ignored) {
                    t = ignored;
                }
            }
            throw new RuntimeException(t);
        }
    }

    /**
     * Fetches url synchronously through the manager's Retrofit instance. If a body arrives, fills
     * bundle with the status, message, headers, length and a stream that caches the bytes on
     * close. A failure before the body is obtained leaves bundle untouched and is only logged.
     */
    private void downloadOffResponse(String url, final String scope, final String key, OffResponse bundle) {
        final Map<String, String> headers = new HashMap<>();
        long stamp = -1;
        InputStream in = null;
        String errMsg = "";
        int err = -1;
        long size = 0;
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        try {
            Retrofit retrofit = manager.getRetrofit();
            Response<ResponseBody> response = retrofit.create(Api.class).load(url).execute();
            err = response.code();
            errMsg = response.message();
            if (errMsg == null) {
                errMsg = "unknown";
            }

            ResponseBody body = response.body();
            if (body != null) {
                // The cache timestamp comes from SntpClock when the body arrives, not when the
                // bytes are later written.
                stamp = SntpClock.currentTimeMillis();
                List<Header> theHeaders = response.headers();
                if (theHeaders != null) {
                    for (Header header : theHeaders) {
                        headers.put(header.getName(), header.getValue());
                    }
                }
                in = body.source();
                size = body.contentLength();
            }
        } catch (Throwable t) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "retrofitDownload", t);
            }
            in = null;
        }

        if (in != null) {
            final long cacheStamp = stamp;
            bundle.err = err;
            bundle.errMsg = errMsg;
            bundle.headers.putAll(headers);
            bundle.size = size;
            // SWInputStream hands the bytes read to onClose. Only when it reports success are they
            // written to the cache under scope and key, with the captured headers and timestamp,
            // so nothing is cached on a reported failure.
            bundle.data = new SWInputStream(in, null, new SWInputStream.OnCloseListener() {

                // Built once, when the listener is created, from this download's header map and
                // stamp.
                CacheInfo cacheInfo = new CacheInfo(headers, cacheStamp);

                @Override
                public void onClose(boolean succeed, ByteArrayOutputStream baos) {
                    if (succeed) {
                        OffResManager.write2cacheWithCloseStream(scope, key,
                                new ByteArrayInputStream(baos.toByteArray()), cacheInfo);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order, and each failure reports one code and stops: no current URL gives
     * ERR_INNER, an empty scope or one that is not a prefix of the current URL gives ERR_SCOPE, an
     * empty config URL gives ERR_CONFIG_URL, and a scope scheme outside WORKER_SCHEMES gives
     * ERR_SCHEME. For example, an http scope under an http page passes the prefix check but is
     * refused with ERR_SCHEME.
     */
    public void register(String scope, String configUrl, boolean force, IRegisterListener listener) {
        if (TextUtils.isEmpty(mCurrentUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_INNER, "main doc null");
            }
            return;
        }

        if (TextUtils.isEmpty(scope) || !mCurrentUrl.startsWith(scope)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_SCOPE, "scope illegal");
            }
            return;
        }

        if (TextUtils.isEmpty(configUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_CONFIG_URL, "configure url empty");
            }
            return;
        }

        try {
            Uri scopeUri = Uri.parse(scope);
            boolean reject = true;
            String scheme = scopeUri.getScheme();
            for (String workScheme : WORKER_SCHEMES) {
                if (workScheme.equals(scheme)) {
                    reject = false;
                    break;
                }
            }

            if (reject) {
                if (listener != null) {
                    listener.onResult(scope, IRegisterListener.ERR_SCHEME, "scheme forbidden");
                }
                return;
            }

            ServiceWorkerManager.getInstance().register(scope, configUrl, listener);
        } catch (Exception e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "register, err", e);
            }

            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERR_INNER, e.getMessage());
            }
        }
    }

    public void unregister(String scope) {
        // An empty scope is ignored.
        if (!TextUtils.isEmpty(scope)) {
            ServiceWorkerManager.getInstance().unregister(scope);
        }
    }

    /**
     * Stores data for url only when url is non-empty, the file exists, and url has a host equal,
     * ignoring case, to the current page's host. It returns false otherwise or on any exception,
     * and the manager's result when the checks pass.
     */
    public boolean putCache(String scope, String url, boolean noQuery, Map<String, String> headers, File data) {
        boolean ret = false;
        if (!TextUtils.isEmpty(url) && data != null && data.exists()) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    if (ServiceWorkerManager.DEBUG) {
                        Log.d("knb_sw", "putCache, empty host");
                    }
                    return false;
                }

                Uri mainUri = Uri.parse(mCurrentUrl);
                if (!host.equalsIgnoreCase(mainUri.getHost())) {
                    if (ServiceWorkerManager.DEBUG) {
                        Log.d("knb_sw", "putCache, illegal host");
                    }
                    return false;
                }

                ret = ServiceWorkerManager.getInstance().putCache(scope, url, noQuery, headers, data);
            } catch (Exception e) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.e("knb_sw", "putCache, err", e);
                }
                ret = false;
            }
        } else {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "putCache, illegal args", new Exception());
            }
        }
        return ret;
    }

    /**
     * Result callback for register. This class itself reports ERR_INNER, ERR_SCOPE, ERR_CONFIG_URL
     * and ERR_SCHEME, and passes the listener on to ServiceWorkerManager once its checks pass.
     */
    public interface IRegisterListener {

        int ERR_SUCCEED = 0;

        int ERR_INNER = -1;

        int ERR_SCOPE = 1;

        int ERR_CONFIG_URL = 2;

        int ERR_SCHEME = 3;

        int ERR_CONFIG_EMPTY = 4;

        void onResult(String scope, int errCode, String errMsg);
    }

    /**
     * File stream for a cache hit. It releases the ResourceRWGuarder read mark, keyed by the
     * file's name, when it is closed.
     */
    private static class LocalOffStream extends FileInputStream {

        AtomicBoolean read = new AtomicBoolean(false);

        File file;

        LocalOffStream(File file) throws FileNotFoundException {
            super(file);
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();

            // compareAndSet lets only the first close release the mark, so repeated close calls
            // release it once.
            if (read.compareAndSet(false, true)) {
                ResourceRWGuarder.checkAndSetRead(file.getName(), false);
            }
        }
    }
}
