/*
 * Supplies the storage settings that drive cleaning, reporting and limits, with one getter per
 * setting. Default answers every getter with a fixed value. Several of its flags and its warning
 * size follow CIPStorageContext.debug, which is read on each call, so they change if that flag
 * changes. LRUStrategy, BusinessConfiguration and BigFileReportConfig are value holders handed out
 * through getters, and BusinessConfiguration also carries path filters that its constructor leaves
 * unset.
 */
package com.meituan.android.cipstorage;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICIPSStrategyController {

    List<String> zombieFiles();

    List<String> cleanWhiteList();

    @Deprecated
    Set<BigFileReportConfig> bigFileReportConfig();

    boolean enableIdleTask();

    long idleJudgeDelay();

    boolean enableZombieClean();

    @Deprecated
    boolean enableCacheClean();

    @Deprecated
    boolean enableStorageClean();

    boolean enableCrashAtNative();

    @Deprecated
    boolean enableUnusedReport();

    @Deprecated
    long unusedReportMinInterval();

    @Deprecated
    long unusedMinInterval();

    @Deprecated
    int unusedReportMaxInnerCIPSNoAdjusted();
    @Deprecated
    int unusedReportMaxInnerCIPSAdjusted();
    @Deprecated
    int unusedReportMaxInnerOther();

    @Deprecated
    double unusedReportMaxInnerExternalRate();

    @Deprecated
    long dangerTotalSize();

    @Deprecated
    long warningTotalSize();

    @Deprecated
    Set<LRUStrategy> channelStorageCleanStrategy();

    /**
     * Immutable value holder; the constructor's skipThreshold is stored as threshold.
     */
    @Deprecated
    class LRUStrategy {

        public final CIPSLRUGroup group;
        public final boolean enableLRU;
        public final long threshold;

        public LRUStrategy(CIPSLRUGroup group, boolean enableLRU, long skipThreshold) {
            this.group = group;
            this.enableLRU = enableLRU;
            this.threshold = skipThreshold;
        }

        @Override
        public String toString() {
            return "LRU: " + group + " enable:" + enableLRU + " threshold: " + threshold;
        }
    }

    @Deprecated
    boolean enableAutoClearByLevel();

    boolean enableBusinessLimit();

    double levelDetailReportRate();

    @Deprecated
    long levelDetailReportMinTotalSize();

    Map<String, Integer> levelDetailReportSpecified();

    @Deprecated
    boolean enableUnknownLevelReport();

    @Deprecated
    Map<String, Integer> levelConfigurations();

    @Deprecated
    Map<Integer, Long> levelCleanConfigurations();

    long levelReportInterval();

    long configLimit();

    long cacheCleanMinInterval();

    Map<String, BusinessConfiguration> businessConfiguration();

    @Deprecated
    int frequencyReportInterval();

    @Deprecated
    boolean enableWholeCacheClean();

    @Deprecated
    boolean enableBigFileReport();

    @Deprecated
    long bigFileReportInterval();

    @Deprecated
    boolean enableFrequencyReport();

    @Deprecated
    boolean enableStorageManager();

    long thresholdExceededReportThreshold();

    boolean enableDetailReport();

    List<String> levelCleanSpecifiedList();

    /**
     * Per-business size and path lists; the arrays are stored as passed, so later changes to them
     * show through.
     */
    class BusinessConfiguration {
        public final long size;
        public final String[] config;
        public final String[] data;
        public final boolean enableClearData;
        public final String[] cache;
        public final boolean enableClearCache;

        /**
         * Package-private and not set by the constructor; each must be assigned before its getter
         * runs, since Collections.unmodifiableMap throws NullPointerException on null.
         */
        Map<String, Set<String>> configPathFilter;
        Map<String, Set<String>> dataPathFilter;
        Map<String, Set<String>> cachePathFilter;

        public BusinessConfiguration(long size, String[] config, String[] data, boolean enableClearData,
                                     String[] cache, boolean enableClearCache) {
            this.size = size;
            this.config = config;
            this.data = data;
            this.enableClearData = enableClearData;
            this.cache = cache;
            this.enableClearCache = enableClearCache;
        }

        /**
         * Returns a read-only view: callers cannot change it, but they still see later changes to
         * the underlying map.
         */
        public Map<String, Set<String>> getConfigPathFilter() {
            return Collections.unmodifiableMap(configPathFilter);
        }

        public Map<String, Set<String>> getDataPathFilter() {
            return Collections.unmodifiableMap(dataPathFilter);
        }

        public Map<String, Set<String>> getCachePathFilter() {
            return Collections.unmodifiableMap(cachePathFilter);
        }
    }

    /**
     * Fixed fallback settings; outside debug, the debug-dependent ones are off or set to the
     * largest long.
     */
    class Default implements ICIPSStrategyController {
        /**
         * 604800 equals 7 * 24 * 3600, seven times the 24 * 3600 used for
         * UNUSED_REPORT_MIN_INTERVAL.
         */
        public static final long BIG_FILE_INTERVAL = 604800;
        public static final long CACHE_CLEAN_MIN_INTERVAL = 604800;
        /**
         * 5 * 1024 * 1024 = 5,242,880; the product fits in an int before it is widened to long.
         */
        public static final long DEFAULT_STORAGE_LRU_THRESHOLD = 5 * 1024 * 1024;
        public static final long UNUSED_REPORT_MIN_INTERVAL =  24 * 3600;
        public static final long UNUSED_MIN_INTERVAL =  604800;
        public static final int DEFAULT_MAX_INNER_CIPS_INSIDE_ADJUSTED = 20;
        public static final int DEFAULT_MAX_INNER_CIPS_INSIDE_NO_ADJUSTED = 15;
        public static final int DEFAULT_MAX_INNER_CIPS_OUTSIDE = 20;
        /**
         * The float literal 2f widens exactly to 2.0.
         */
        public static final double DEFAULT_MAX_INNER_EXTERNAL_RATE = 2f;


        /**
         * Shared empty collections from Collections.emptyList and emptySet, which are immutable,
         * so a caller that adds to them gets UnsupportedOperationException.
         */
        private static List<String> defaultZombieFiles = Collections.emptyList();
        private static Set<LRUStrategy> defaultLRUStrategies = Collections.emptySet();

        @Override
        public Set<LRUStrategy> channelStorageCleanStrategy() {
            return defaultLRUStrategies;
        }

        @Override
        public List<String> zombieFiles() {
            return defaultZombieFiles;
        }

        @Override
        public List<String> cleanWhiteList() {
            return Collections.emptyList();
        }

        @Override
        public Set<BigFileReportConfig> bigFileReportConfig() {
            return Collections.emptySet();
        }

        @Override
        public List<String> levelCleanSpecifiedList() {
            return Collections.emptyList();
        }

        @Override
        public boolean enableUnknownLevelReport() {
            // True only while CIPStorageContext.debug is set at call time; the same holds for the
            // other getters that return it.
            return CIPStorageContext.debug;
        }

        @Override
        public long warningTotalSize() {
            // 800 in debug; otherwise Long.MAX_VALUE, the largest long, so no size can exceed it.
            return CIPStorageContext.debug ? 800L : Long.MAX_VALUE;
        }

        @Override
        public boolean enableAutoClearByLevel() {
            return CIPStorageContext.debug;
        }

        @Override
        public boolean enableBusinessLimit() {
            return CIPStorageContext.debug;
        }

        @Override
        public Map<String, BusinessConfiguration> businessConfiguration() {
            return Collections.emptyMap();
        }

        @Override
        public boolean enableDetailReport() {
            return CIPStorageContext.debug;
        }

        @Override
        public long bigFileReportInterval() {
            return BIG_FILE_INTERVAL;
        }

        @Override
        public long cacheCleanMinInterval() {
            return CACHE_CLEAN_MIN_INTERVAL;
        }

        @Override
        public long configLimit() {
            // 50 * 1024 = 51,200.
            return 50*1024;
        }

        @Override
        public long dangerTotalSize() {
            return Long.MAX_VALUE;
        }

        @Override
        public boolean enableBigFileReport() {
            return false;
        }

        @Override
        public boolean enableCacheClean() {
            return true;
        }

        @Override
        public boolean enableCrashAtNative() {
            return true;
        }

        @Override
        public boolean enableFrequencyReport() {
            return false;
        }

        @Override
        public boolean enableIdleTask() {
            return true;
        }

        @Override
        public boolean enableStorageClean() {
            return true;
        }

        @Override
        public boolean enableStorageManager() {
            return false;
        }

        @Override
        public boolean enableUnusedReport() {
            return false;
        }

        @Override
        public boolean enableWholeCacheClean() {
            return true;
        }

        @Override
        public boolean enableZombieClean() {
            return true;
        }

        @Override
        public int frequencyReportInterval() {
            return 0;
        }

        @Override
        public long idleJudgeDelay() {
            return -1;
        }

        @Override
        public Map<Integer, Long> levelCleanConfigurations() {
            // Returns null rather than an empty map, so callers must check for null;
            // levelConfigurations and levelDetailReportSpecified do the same.
            return null;
        }

        @Override
        public Map<String, Integer> levelConfigurations() {
            return null;
        }

        @Override
        public long levelDetailReportMinTotalSize() {
            return 800L;
        }

        @Override
        public double levelDetailReportRate() {
            // The double nearest to 1/15.
            return 0.06666666666666667;
        }

        @Override
        public Map<String, Integer> levelDetailReportSpecified() {
            return null;
        }

        @Override
        public long levelReportInterval() {
            // 24 * 3600 = 86,400, the same value as UNUSED_REPORT_MIN_INTERVAL.
            return 24 * 3600;
        }

        @Override
        public long thresholdExceededReportThreshold() {
            // Long.MAX_VALUE, the largest long, as in dangerTotalSize.
            return Long.MAX_VALUE;
        }

        @Override
        public long unusedMinInterval() {
            return UNUSED_MIN_INTERVAL;
        }

        @Override
        public int unusedReportMaxInnerCIPSAdjusted() {
            return DEFAULT_MAX_INNER_CIPS_INSIDE_ADJUSTED;
        }

        @Override
        public int unusedReportMaxInnerCIPSNoAdjusted() {
            return DEFAULT_MAX_INNER_CIPS_INSIDE_NO_ADJUSTED;
        }

        @Override
        public double unusedReportMaxInnerExternalRate() {
            return DEFAULT_MAX_INNER_EXTERNAL_RATE;
        }

        @Override
        public int unusedReportMaxInnerOther() {
            return DEFAULT_MAX_INNER_CIPS_OUTSIDE;
        }

        @Override
        public long unusedReportMinInterval() {
            return UNUSED_REPORT_MIN_INTERVAL;
        }
    }

    /**
     * Holds the settings returned by the deprecated bigFileReportConfig getter; its fields are
     * package-private and final, and excludeSubPath keeps the caller's array reference.
     */
    class BigFileReportConfig {
        final String path;
        final int level;
        final String[] excludeSubPath;
        final int minSize;
        final int maxCount;

        public BigFileReportConfig(String path, int level, String[] excludeSubPath, int minSize, int maxCount) {
            this.path = path;
            this.level = level;
            this.excludeSubPath = excludeSubPath;
            this.minSize = minSize;
            this.maxCount = maxCount;
        }
    }
}
