package com.dianping.horaitv.model;

import java.io.Serializable;

/**
 * A playlist item, stored by greenDAO in table MEDIA_INFO with displayName as key (see
 * MediaInfoDao). type: 1 video, 2 picture, 3 shop QR code, 4 recommendation page. state 1 marks an
 * item deleted on the POS.
 */
public class MediaInfo implements Serializable {

    private int type;
    private String displayName;
    private String path;
    private String url;
    private int order;
    private int state;
    private boolean isSelected;

    public MediaInfo() {
    }

    public MediaInfo(int type, String displayName, String path) {
        this.type = type;
        this.displayName = displayName;
        this.path = path;
    }

    public MediaInfo(int type, String displayName, String path, String url, int order, int state,
            boolean isSelected) {
        this.type = type;
        this.displayName = displayName;
        this.path = path;
        this.url = url;
        this.order = order;
        this.state = state;
        this.isSelected = isSelected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The same media: same type and display name (the table key, also the file name in the
     * workspace), so a local file and the POS entry it was downloaded from count as one. Items
     * without a display name (QR code, template media) are told apart by URL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaInfo)) return false;
        MediaInfo other = (MediaInfo) o;
        return type == other.type
                && equals(displayName, other.displayName)
                && (displayName != null || equals(url, other.url));
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        String key = displayName != null ? displayName : url;
        return 31 * type + (key == null ? 0 : key.hashCode());
    }

    @Override
    public String toString() {
        return "MediaInfo{type=" + type + ", displayName='" + displayName + "', path='" + path
                + "', url='" + url + "', order=" + order + ", state=" + state + "}";
    }
}
