// Stand-in for the update SDK's com.meituan.android.uptodate.interfac.OnViewStateChangeListener
// (not served): the view side of UpdateManagerV2. States: 2 install tip, 3 update dialog,
// 4 downloading, 5 download done, 6 checking the file, 7 check done, 8 download error, 9 timeout,
// 10 no storage, 11 file refused, 12 install failed.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface OnViewStateChangeListener {
    void onViewStateChange(int state, VersionInfo versionInfo);

    /** true when the downloaded package's signature is to be checked. */
    boolean checkSign();

    void onProgressUpdate(long count, long total);
}
