// Stand-in for the update SDK's com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack (not
// served): the answer of UpdateManagerV2.getUpdateInfo, null when the check failed.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface OnUpdateInfoCallBack {
    void onUpdateInfoBack(VersionInfo updateInfo);
}
