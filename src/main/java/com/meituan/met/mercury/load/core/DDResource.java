/*
 * Holds one resource version's fields behind getters only; every field is set through the Builder,
 * and unset fields stay null, 0 or false. isNewest and deleteState are ints rather than booleans,
 * and isFromNet has no getter, so it appears only in toString.
 */
package com.meituan.met.mercury.load.core;

/**
 * One version of one resource of a business, as the resource table stores it: where it was
 * downloaded from, where it lies, its md5, and whether it is the newest and not deleted.
 */
public class DDResource {
    private String business;
    private String name;
    private String version;
    private String md5;
    private String tags;
    private String url;
    private String localPath;
    private int mode;
    private int isNewest;
    private int deleteState;
    /**
     * Set only through the Builder and printed by toString; no getter exposes it.
     */
    private boolean isFromNet;

    public String getBusiness() {
        return business;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMode() {
        return mode;
    }

    public int getIsNewest() {
        return isNewest;
    }

    public int getDeleteState() {
        return deleteState;
    }

    @Override
    public String toString() {
        // toString leaves out md5, tags, url and mode, so log lines made from it cannot tell two
        // entries apart by checksum or source.
        return "DDResource{business=" + business + ", name=" + name + ", version=" + version + ", localPath="
                + localPath + ", isNewest=" + isNewest + ", deleteState=" + deleteState + ", isFromNet=" + isFromNet + '}';
    }

    public static class Builder {
        /**
         * One instance per Builder, created up front; each setter writes straight into it.
         */
        private final DDResource resource = new DDResource();

        public Builder business(String business) {
            resource.business = business;
            return this;
        }

        public Builder name(String name) {
            resource.name = name;
            return this;
        }

        public Builder version(String version) {
            resource.version = version;
            return this;
        }

        public Builder md5(String md5) {
            resource.md5 = md5;
            return this;
        }

        public Builder tags(String tags) {
            resource.tags = tags;
            return this;
        }

        public Builder url(String url) {
            resource.url = url;
            return this;
        }

        public Builder localPath(String localPath) {
            resource.localPath = localPath;
            return this;
        }

        public Builder mode(int mode) {
            resource.mode = mode;
            return this;
        }

        public Builder isNewest(int isNewest) {
            resource.isNewest = isNewest;
            return this;
        }

        public Builder deleteState(int deleteState) {
            resource.deleteState = deleteState;
            return this;
        }

        public Builder isFromNet(boolean isFromNet) {
            resource.isFromNet = isFromNet;
            return this;
        }

        /**
         * Returns the Builder's own instance rather than a copy, so setters called after build
         * change the object already handed out; use a fresh Builder for each resource.
         */
        public DDResource build() {
            return resource;
        }
    }
}
