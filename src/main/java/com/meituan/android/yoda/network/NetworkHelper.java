/*
 * Abstract front for the verification SDK's server calls; callers take the shared implementation
 * from instance() and issue page, captcha, verify, auth and generic requests. Every request method
 * returns void and hands its outcome to the IRequestListener passed in, as onSuccess with the
 * typed result or onError with an Error. init() and onNetStatusChanged() return a NetworkHelper,
 * so calls can be chained, e.g. NetworkHelper.instance().init(context).
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Network;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.HashMap;

/**
 * The requests of the verification SDK to its server.
 */
public abstract class NetworkHelper {

    public static NetworkHelper instance() {
        return NetworkHelperImpl.singleInstance();
    }

    public abstract NetworkHelper init(Context context);

    /**
     * Protected, so only subclasses and classes in this package can call it.
     */
    protected abstract NetworkHelper onNetStatusChanged();

    public abstract void getPageData(String requestCode, IRequestListener<YodaResult> listener);

    public abstract void captchaBitmap(String requestCode, String sdkToken, IRequestListener<BitmapInfo> listener);

    public abstract void getBitmap(String url, IRequestListener<BitmapInfo> listener);

    public abstract void requestInfo(String requestCode, int answerStatus, String userAnswer, String validate, String sdkToken,
                                     boolean immediately, HashMap<String, String> fastmap, IRequestListener<YodaResult> listener);

    /**
     * Differs from the overload below only by also taking an image file and a path.
     */
    public abstract void requestVerify(String requestCode, int answerStatus, String userAnswer, String validate, String sdkToken,
                                       File img, String path, boolean fromTiming, HashMap<String, String> fastmap,
                                       IRequestListener<YodaResult> listener);

    public abstract void requestVerify(String requestCode, int answerStatus, String userAnswer, String validate, String sdkToken,
                                       boolean fromTiming, HashMap<String, String> fastmap, IRequestListener<YodaResult> listener);

    public abstract void requestForMtsiCheck(String requestCode, String data, IRequestListener<ResponseBody> listener);

    public abstract void requestAuth(HashMap<String, String> fastmap, IRequestListener<YodaResult> listener);

    /**
     * The caller passes the android.net.Network and a viaMobile flag; headers and parameters
     * arrive as JSON text and the answer as a String.
     */
    public abstract void requestCommonRequest(Network androidNetwork, String url, String httpMethod, String headersJson, String paramsJson,
                                              IRequestListener<String> listener, boolean viaMobile);

    /**
     * A picture from the server.
     */
    public static class BitmapInfo {
        /**
         * Stays null unless set, since the class has no constructor logic.
         */
        public Bitmap bitmap;
    }
}
