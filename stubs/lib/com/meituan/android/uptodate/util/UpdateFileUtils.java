// Stand-in for the update SDK's com.meituan.android.uptodate.util.UpdateFileUtils (not served).
package com.meituan.android.uptodate.util;

import android.os.Environment;

public class UpdateFileUtils {
    public static boolean isValidExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
