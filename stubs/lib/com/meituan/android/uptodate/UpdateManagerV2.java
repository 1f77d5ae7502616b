// Stand-in for the update SDK's com.meituan.android.uptodate.UpdateManagerV2 (not served). Asks
// the update server (system property horai.update.url; stubs/peers/UpdateStandIn.java) for the
// version info, downloads the package with progress, checks its signature against the MD5 the
// caller gives and hands it to the installer. The view listener hears each step on the main
// thread (states: see OnViewStateChangeListener).
package com.meituan.android.uptodate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;
import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdateFileUtils;
import com.sankuai.common.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateManagerV2 {
    private static UpdateManagerV2 instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private String uuid;
    private OnViewStateChangeListener viewListener;
    private VersionInfo versionInfo;
    private String signMd5;
    private int viewState;
    private Call downloadCall;
    private File apkFile;

    private UpdateManagerV2(Context context) {
        this.context = context;
    }

    public static synchronized UpdateManagerV2 getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManagerV2(context.getApplicationContext());
        }
        return instance;
    }

    /** The stand-in has one server, the one horai.update.url names. */
    public static void setDebug(boolean debug) {
    }

    public UpdateManagerV2 setUUID(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public void getUpdateInfo(int versionCode, String type, String appName, long shopId, int cityId,
                              boolean userCheck, Map<String, String> params, OnUpdateInfoCallBack callBack) {
        HttpUrl.Builder url = HttpUrl.parse(System.getProperty("horai.update.url", "http://127.0.0.1:8088"))
                .newBuilder().addPathSegments("update/check")
                .addQueryParameter("versionCode", String.valueOf(versionCode))
                .addQueryParameter("type", type)
                .addQueryParameter("app", appName)
                .addQueryParameter("shopId", String.valueOf(shopId))
                .addQueryParameter("cityId", String.valueOf(cityId))
                .addQueryParameter("uuid", uuid);
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onUpdateInfoBack(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VersionInfo info = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        info = new Gson().fromJson(body.string(), VersionInfo.class);
                    }
                } catch (RuntimeException e) {
                    info = null;
                }
                VersionInfo answer = info;
                mainHandler.post(() -> callBack.onUpdateInfoBack(answer));
            }
        });
    }

    /** How the update is offered; the stand-in has the dialog way only. */
    public UpdateManagerV2 updateWay(int way) {
        return this;
    }

    /** Statistics tag of the update; the stand-in reports to no statistics service. */
    public UpdateManagerV2 reportType(String type) {
        return this;
    }

    public UpdateManagerV2 registerViewListener(OnViewStateChangeListener listener) {
        this.viewListener = listener;
        return this;
    }

    public void unRegisterViewListener() {
        this.viewListener = null;
    }

    public void resetViewState() {
        viewState = 0;
    }

    /**
     * Offers the version: the update dialog, or the progress again while its download still runs.
     */
    public void update(VersionInfo info, String md5) {
        this.versionInfo = info;
        this.signMd5 = md5;
        notifyState(viewState == 4 ? 4 : 3);
    }

    /** A silent download shows no progress; the install tip follows a checked package. */
    public void download(boolean silent, String uuid) {
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.appurl)) {
            notifyState(8);
            return;
        }
        File dir = context.getExternalFilesDir("update");
        if (!UpdateFileUtils.isValidExternalStorage() || dir == null) {
            notifyState(10);
            return;
        }
        cancel();
        File file = new File(dir, "update_" + versionInfo.versioncode + ".apk");
        Call call = client.newCall(new Request.Builder().url(versionInfo.appurl).build());
        downloadCall = call;
        if (!silent) {
            notifyState(4);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    notifyState(e instanceof SocketTimeoutException ? 9 : 8);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        notifyState(8);
                        return;
                    }
                    long total = body.contentLength();
                    long count = 0;
                    long shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            count += read;
                            long percent = total > 0 ? count * 100 / total : count;
                            if (!silent && percent != shown) {
                                shown = percent;
                                long done = count;
                                mainHandler.post(() -> {
                                    if (viewListener != null) {
                                        viewListener.onProgressUpdate(done, total);
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    if (!call.isCanceled()) {
                        notifyState(e instanceof SocketTimeoutException ? 9 : 8);
                    }
                    return;
                }
                apkFile = file;
                if (!silent) {
                    notifyState(5);
                }
                notifyState(6);
                boolean check = viewListener == null || viewListener.checkSign();
                boolean signed = signMd5 != null && signMd5.equalsIgnoreCase(signatureMd5(file));
                notifyState(7);
                notifyState(!check || signed ? 2 : 11);
            }
        });
    }

    private String signatureMd5(File file) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        return MD5.getMessageDigest(info.signatures[0].toByteArray());
    }

    public void cancel() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
    }

    public void installApk(Context context) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.fileprovider", apkFile);
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (RuntimeException e) {
            notifyState(12);
        }
    }

    private void notifyState(int state) {
        mainHandler.post(() -> {
            viewState = state;
            if (viewListener != null) {
                viewListener.onViewStateChange(state, versionInfo);
            }
        });
    }
}
