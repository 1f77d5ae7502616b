/*
 * Mutable holder for one template record: its own id, the templateId that names a layout, a name
 * and type, the layout text, its JSON data and an update time. Every field has a plain getter and
 * setter with no checks, so unset numbers read as 0 and unset strings as null.
 */
package com.dianping.horaitv.model;

/**
 * A board template from the POS (3007): template is the Flutter layout, data its JSON content
 * (tip, background, content areas). templateIds below are the native layouts built into the app.
 */
public class TVTemplateInfo {

    /**
     * The six values run from 10001 to 10006 in pairs. The plain, vertical and full-screen layouts
     * each have an ONLINE twin whose value is one higher.
     */
    public static final long NATIVE_NO_FLUTTER_ID = 10001L;
    public static final long NATIVE_NO_FLUTTER_ONLINE_ID = 10002L;
    public static final long NATIVE_NO_FLUTTER_VERTICAL_ID = 10003L;
    public static final long NATIVE_NO_FLUTTER_VERTICAL_ONLINE_ID = 10004L;
    public static final long NATIVE_NO_FLUTTER_FULL_SCREEN = 10005L;
    public static final long NATIVE_NO_FLUTTER_FULL_SCREEN_ONLINE_ID = 10006L;

    private long id;
    private long templateId;
    private String name;
    private int type;
    /**
     * template and data are kept as raw strings; nothing in this class parses them.
     */
    private String template;
    private String data;
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
