package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;

/**
 * What is known about one verification request: the server's page data and the verify types it
 * allows.
 */
public class CallerPackage {
    public YodaResult yodaResult;
    public TypeChecker typeChecker;
}
