package com.meituan.android.cipstorage;

import java.util.concurrent.locks.ReentrantReadWriteLock;

class CIPConstant {

    static final String DIR_USER_RELATED_DEFAULT = "user";

    static final String DIR_COMMON = "common";//非用户相关，非裁剪,只清除过期

    static final String DIR_LRU = "lru";//非用户相关,可裁剪,全清除

    static final String TAG = "cips_tag";

    static final String ROOT_DIR_COMMONSTORAGE = "cips";

    /**
     * One static lock shared across the whole process, so file reads can overlap while any write
     * excludes everyone else. It is reentrant, so a thread already holding it can lock again
     * without deadlocking.
     */
    static final ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();


    /**
     * to distinguish the file from cips, if the file name contain these marker and start with complex name(key_subkey) and its subKey not allow these specific chars
     */
    static final String DYN_NAME_REP = ":cipsdyn:";
    static final char[] DYN_NAME_SEP_ARR = {'_', '-', '/'};

    /**
     * the moving windows of frequency
     */
    static final int FREQUENCY_WINDOW = 30;

    /**
     * 初始化的时候so没有尝试load
     */
    static final int INIT_RESULT_SO_NOT_LOAD = 0;

    /**
     * 成功，使用so里面的随apk打入的分支文件
     */
    static final int INIT_RESULT_SO_APK_SUCCEED = 100;

    /**
     * failed:fall to normal process
     */
    static final int INIT_RESULT_SO_FAILED = 300;

    /**
     * succeed :so
     */
    static final int INIT_RESULT_SO_SUCCEED = 350;
}
