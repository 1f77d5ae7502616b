/*
 * Holds app update details as process-wide mutable state in a single Kotlin object, kept in memory
 * only. Callers store values through the setters and read them back through the getters, with no
 * validation. Until a setter runs, readers get the defaults: empty strings, 0 and false.
 */
package com.dianping.horaitv.horaibase

object AppVersionConfigHelper {
    private var versionName = ""
    private var versionCode = 0
    private var versionNote = ""
    private var downloadUrl = ""
    /**
     * Stored exactly as given; nothing here computes a SHA-1 or checks it against a downloaded
     * file.
     */
    private var downloadFileSha1 = ""
    private var forceUpdate = false
    /**
     * Defaults to 0 like versionCode; this object never compares the two.
     */
    private var expiredVersionCode = 0
    fun getVersionName(): String {
        return versionName
    }
    fun setVersionName(versionName: String) {
        this.versionName = versionName
    }
    fun getVersionCode(): Int {
        return versionCode
    }
    fun setVersionCode(versionCode: Int) {
        this.versionCode = versionCode
    }
    fun getVersionNote(): String {
        return versionNote
    }
    fun setVersionNote(versionNote: String) {
        this.versionNote = versionNote
    }
    fun getDownloadUrl(): String {
        return downloadUrl
    }
    fun setDownloadUrl(downloadUrl: String) {
        this.downloadUrl = downloadUrl
    }
    fun getDownloadFileSha1(): String {
        return downloadFileSha1
    }
    fun setDownloadFileSha1(downloadFileSha1: String) {
        this.downloadFileSha1 = downloadFileSha1
    }
    fun getForceUpdate(): Boolean {
        return forceUpdate
    }
    fun setForceUpdate(forceUpdate: Boolean) {
        this.forceUpdate = forceUpdate
    }
    fun getExpiredVersionCode(): Int {
        return expiredVersionCode
    }
    fun setExpiredVersionCode(expiredVersionCode: Int) {
        this.expiredVersionCode = expiredVersionCode
    }
}
