/*
 * Holds the settings used to create a Pike client: business-line id, alias, extra key-value info
 * and an optional executor. Values are set only through the nested Builder, because the setters
 * are private and only code inside this class can reach them. Builder.build copies its current
 * fields into a new instance, so any field left unset keeps the Builder's default.
 */
package com.dianping.sdk.pike;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Pike创建Client对象时用到的配置类。
 */
public class PikeConfig {
    /**
     * 业务线 id
     */
    private String bzId;
    /**
     * 别名
     */
    private String alias;
    /**
     * 附加信息
     */
    private Map<String, String> extraInfo;
    /**
     * 执行线程池，未设置时为 null
     */
    private ExecutorService executorService;

    public String getBzId() {
        return bzId;
    }

    /**
     * Private so values come only from Builder.build; the nested class can call it, but outside
     * code cannot.
     */
    private void setBzId(String bzId) {
        this.bzId = bzId;
    }

    public String getAlias() {
        return alias;
    }

    private void setAlias(String alias) {
        this.alias = alias;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    private void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    private void setExecutorService(ExecutorService excutorService) {
        this.executorService = excutorService;
    }

    public static final class Builder {
        /**
         * The defaults make an unset bzId or alias an empty string and an unset extraInfo an empty
         * map, so those three getters return null only through direct field access, never from a
         * built config.
         */
        private String bzId = "";
        private String alias = "";
        private Map<String, String> extraInfo = new HashMap<String, String>();
        private ExecutorService executorService = null;

        public Builder() {

        }

        public Builder bzId(String bzId) {
            // A null argument is ignored and the earlier value stays, e.g. bzId("a").bzId(null)
            // still builds with "a".
            if (bzId != null) {
                this.bzId = bzId;
            }
            return this;
        }

        public Builder alias(String alias) {
            if (alias != null) {
                this.alias = alias;
            }
            return this;
        }

        public Builder extraInfo(Map<String, String> extraInfo) {
            if (extraInfo != null) {
                // The map is stored by reference, and build passes the same reference on, so later
                // changes to the caller's map show up through getExtraInfo.
                this.extraInfo = extraInfo;
            }
            return this;
        }

        public Builder executorService(ExecutorService excutorService) {
            // Unlike the other setters, null is accepted here, so passing null clears an executor
            // set earlier.
            this.executorService = excutorService;
            return this;
        }

        /**
         * Each call returns a new config, but configs built from the same Builder share one
         * extraInfo map instance.
         */
        public PikeConfig build() {
            PikeConfig config = new PikeConfig();
            config.setBzId(bzId);
            config.setAlias(alias);
            config.setExtraInfo(extraInfo);
            config.setExecutorService(executorService);
            return config;
        }
    }
}
