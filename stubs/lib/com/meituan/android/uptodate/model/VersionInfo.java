// Stand-in for the update SDK's com.meituan.android.uptodate.model.VersionInfo (not served): the
// version info the update server answers, read by Gson.
package com.meituan.android.uptodate.model;

public class VersionInfo {
    public boolean isUpdated;
    public int versioncode;
    public String versionname;
    public String changeLog;
    public int forceupdate;
    public String appurl;
}
