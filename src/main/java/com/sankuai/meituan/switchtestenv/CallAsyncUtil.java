/*
 * Creates a Retrofit Call on an AsyncTask worker thread and enqueues it there with the given
 * callback, so building the call stays off the calling thread. A null creator or callback does
 * nothing, and so does a null Call from the creator.
 */
package com.sankuai.meituan.switchtestenv;

import android.os.AsyncTask;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;

/**
 * AsyncTask回调类
 */
class CallAsyncUtil {

    public static <T> void enqueueCall(final CallCreator<T> creator, final Callback<T> callback) {
        if (creator == null || callback == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Call<T> call = creator.onCreateCall();
                if (call != null) {
                    call.enqueue(callback);
                }
                return null;
            }
        }.execute();
    }


    public interface CallCreator<T> {
        Call<T> onCreateCall();
    }
}
