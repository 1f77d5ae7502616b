/*
 * Collects one log record (message, optional throwable, a set of tags and a key-value map of
 * extras) through chained setters that each return the same instance.
 */
package com.meituan.met.mercury.load.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DDLog {

    private String msg;
    private Throwable throwable;
    /**
     * A set, so adding the same tag twice keeps one copy; putExtra with an existing key overwrites
     * its value.
     */
    private Set<String> tags;
    private Map<String, Object> extra;

    public DDLog() {
        tags = new HashSet<>();
        extra = new HashMap<>();
    }

    public DDLog(String msg) {
        this();
        this.msg = msg;
    }

    public DDLog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public DDLog setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public DDLog addTag(String tag) {
        this.tags.add(tag);
        return this;
    }

    public DDLog putExtra(String key, Object extra) {
        this.extra.put(key, extra);
        return this;
    }

    public DDLog putExtras(Map<String, Object> extras) {
        this.extra.putAll(extras);
        return this;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The getters return the live collections, so changes made through them alter this record.
     */
    public Set<String> getTags() {
        return tags;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    /**
     * Null when no throwable was set; otherwise the Android-formatted stack trace text.
     */
    public String getStackTraceString() {
        return throwable == null ? null : Log.getStackTraceString(throwable);
    }
}
