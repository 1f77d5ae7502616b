/*
 * Holds the settings for receiving aggregated messages: business id, alias, an extra-info map, the
 * number of messages per fetch, the fetch timeout in seconds and an optional executor. The setters
 * are private, so values can only be filled in through the nested Builder. The Builder starts from
 * defaults and copies its fields into a new config in build(). A config made directly with the
 * implicit constructor keeps null strings, a null map and zero counts, since no defaults are
 * applied there.
 */
package com.dianping.sdk.pike.agg;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 聚合消息的接入配置类，包含接收消息时的默认配置以及别名等接入信息
 */
public class PikeAggConfig {

    /**
     * Default used by the Builder when fetchTimeoutSeconds is never called.
     */
    public static final long DEFAULT_FETCH_TIMEOUT_SECONDS = 1;
    /**
     * Default used by the Builder when messageCountPerFetch is never called.
     */
    public static final int DEFAULT_MESSAGE_COUNT_PER_FETCH = 10;

    private String bzId;

    private String alias;

    /**
     * Holds the same map object the Builder held, not a copy, so later changes the caller makes to
     * the map passed in are visible through getExtraInfo.
     */
    private Map<String, String> extraInfo;

    private int messageCountPerFetch;

    private long fetchTimeoutSeconds;

    /**
     * Can be null, because the Builder's default is null and build() passes it through unchanged.
     */
    private ExecutorService executorService;

    public String getBzId() {
        return bzId;
    }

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

    public int getMessageCountPerFetch() {
        return messageCountPerFetch;
    }

    private void setMessageCountPerFetch(int messageCountPerFetch) {
        this.messageCountPerFetch = messageCountPerFetch;
    }

    public long getFetchTimeoutSeconds() {
        return fetchTimeoutSeconds;
    }

    private void setFetchTimeoutSeconds(long fetchTimeoutSeconds) {
        this.fetchTimeoutSeconds = fetchTimeoutSeconds;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    private void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Starts from empty strings, an empty HashMap, 10 messages, 1 second and no executor; each
     * setter returns the builder so calls can be chained before build().
     */
    public static final class Builder {
        private String bzId = "";
        private String alias = "";
        private Map<String, String> extraInfo = new HashMap<>();
        private int messageCountPerFetch = DEFAULT_MESSAGE_COUNT_PER_FETCH;
        private long fetchTimeoutSeconds = DEFAULT_FETCH_TIMEOUT_SECONDS;
        private ExecutorService executorService = null; //默认为空

        /**
         * A null argument is ignored and the previous value is kept, so bzId never becomes null
         * through the Builder.
         */
        public Builder bzId(String bzId) {
            if (bzId != null) {
                this.bzId = bzId;
            }
            return this;
        }

        /**
         * Null is ignored here too, so alias stays an empty string unless a non-null value is
         * given.
         */
        public Builder alias(String alias) {
            if (alias != null) {
                this.alias = alias;
            }
            return this;
        }

        /**
         * Null keeps the current map; a non-null map replaces it by reference rather than being
         * merged.
         */
        public Builder extraInfo(Map<String, String> extraInfo) {
            if (extraInfo != null) {
                this.extraInfo = extraInfo;
            }
            return this;
        }

        /**
         * No range check, so zero or negative counts are stored as given.
         */
        public Builder messageCountPerFetch(int messageCountPerFetch) {
            this.messageCountPerFetch = messageCountPerFetch;
            return this;
        }

        /**
         * Stored as given with no check; the unit is seconds, matching the default.
         */
        public Builder fetchTimeoutSeconds(long fetchTimeoutSeconds) {
            this.fetchTimeoutSeconds = fetchTimeoutSeconds;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }


        /**
         * Each call creates a new config, but every config built from one Builder shares the same
         * extraInfo map and executor.
         */
        public PikeAggConfig build() {
            PikeAggConfig pikeAggConfig = new PikeAggConfig();
            pikeAggConfig.setBzId(bzId);
            pikeAggConfig.setAlias(alias);
            pikeAggConfig.setExtraInfo(extraInfo);
            pikeAggConfig.setMessageCountPerFetch(messageCountPerFetch);
            pikeAggConfig.setFetchTimeoutSeconds(fetchTimeoutSeconds);
            pikeAggConfig.setExecutorService(executorService);
            return pikeAggConfig;
        }
    }

}
