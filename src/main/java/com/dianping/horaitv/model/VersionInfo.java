/*
 * Public-field record of an app version: its name and code, change notes, download location, file
 * SHA-1 and a force-update flag.
 */
package com.dianping.horaitv.model;

public class VersionInfo {
    public String versionName;
    public int versionCode;
    public String content;
    public String downloadUrl;
    public String downloadFileSha1;
    public boolean forceUpdate;

}
