// Stand-in for the Yoda verification SDK (com.meituan.android.yoda.retrofit.Error): a failed check.
package com.meituan.android.yoda.retrofit;

public class Error {
    public int code;
    public String message;
}
