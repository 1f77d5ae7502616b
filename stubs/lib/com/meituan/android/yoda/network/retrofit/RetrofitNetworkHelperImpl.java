// Stand-in for the verification SDK's server client
// (com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelperImpl). The verification server is
// not rebuilt: every request fails with "verification service unavailable", so no check passes.
package com.meituan.android.yoda.network.retrofit;

import android.content.Context;
import android.net.Network;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.HashMap;

public class RetrofitNetworkHelperImpl extends NetworkHelper {
    public static final int ERROR_UNAVAILABLE = 10024;
    private static final RetrofitNetworkHelperImpl INSTANCE = new RetrofitNetworkHelperImpl();

    public static RetrofitNetworkHelperImpl singleInstance() {
        return INSTANCE;
    }

    @Override
    public NetworkHelper init(Context context) {
        return this;
    }

    @Override
    protected NetworkHelper onNetStatusChanged() {
        return this;
    }

    private static <T> void refuse(String requestCode, IRequestListener<T> listener) {
        if (listener != null) {
            Error error = new Error(ERROR_UNAVAILABLE, "verification service unavailable");
            error.requestCode = requestCode;
            listener.onError(requestCode, error);
        }
    }

    @Override
    public void getPageData(String requestCode, IRequestListener<YodaResult> listener) {
        refuse(requestCode, listener);
    }

    @Override
    public void captchaBitmap(String requestCode, String sdkToken, IRequestListener<BitmapInfo> listener) {
        refuse(requestCode, listener);
    }

    @Override
    public void getBitmap(String url, IRequestListener<BitmapInfo> listener) {
        refuse("", listener);
    }

    @Override
    public void requestInfo(String requestCode, int answerStatus, String userAnswer, String validate, String sdkToken,
                            boolean immediately, HashMap<String, String> fastmap, IRequestListener<YodaResult> listener) {
        refuse(requestCode, listener);
    }

    @Override
    public void requestVerify(String requestCode, int answerStatus, String userAnswer, String validate, String sdkToken,
                              File img, String path, boolean fromTiming, HashMap<String, String> fastmap,
                              IRequestListener<YodaResult> listener) {
        refuse(requestCode, listener);
    }

    @Override
    public void requestVerify(String requestCode, int answerStatus, String userAnswer, String validate, String sdkToken,
                              boolean fromTiming, HashMap<String, String> fastmap, IRequestListener<YodaResult> listener) {
        refuse(requestCode, listener);
    }

    @Override
    public void requestForMtsiCheck(String requestCode, String data, IRequestListener<ResponseBody> listener) {
        refuse(requestCode, listener);
    }

    @Override
    public void requestAuth(HashMap<String, String> fastmap, IRequestListener<YodaResult> listener) {
        refuse("", listener);
    }

    @Override
    public void requestCommonRequest(Network androidNetwork, String url, String type, String receiver, String required,
                                     IRequestListener<String> listener, boolean viaMobile) {
        refuse("", listener);
    }
}
