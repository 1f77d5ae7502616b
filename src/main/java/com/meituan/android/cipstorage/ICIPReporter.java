/*
 * Declares the reporting hook for storage metrics, plus string constants naming report types,
 * sub-types, tag keys and clean categories. Tags in different groups share keys such as "size",
 * "category" and "record", so the meaning of a key depends on the report type it is sent with.
 */
package com.meituan.android.cipstorage;

import java.util.Map;

public interface ICIPReporter {

    @Deprecated
    void report(String type, Map<String, Object> args);

    /**
     * Takes a business type, a category, a time value and a map of tag keys to values, with keys
     * built from the TAG_ constants.
     */
    void report(String bizType, String category, long time, Map<String, Object> args);

    /**
     * Same as the four-argument form with an added immediate flag, whose effect is left to the
     * implementation.
     */
    void report(String bizType, String category, long time, Map<String, Object> args, boolean immediate);

    // BIZ_TYPE used for report
    // CIPS Strategy
    String TYPE_CLEAN = "cips.clean";
    String TYPE_TIMING = "cips.timing";

    /**
     * Same strings as TYPE_ZOMBIE and TYPE_ZOMBIE_STATUS below, so either name gives the same
     * type.
     */
    String TYPE_AGGREGATION_DETAIL = "cips.zombie";
    String TYPE_AGGREGATION_STATUS = "cips.zombie-status";

    // Idle Report
    String TYPE_IDLE = "cips.idle";

    String TYPE_FREQUENCY = "cips.frequency";

    String TYPE_ERR_INFO = "err_info";

    /**
     * Ends with a dot so that a suffix can be appended to form a full type.
     */
    String TYPE_PREFIX_CUSTOM_LIMIT_METRICS = "cips.custom.limit.";

    String SUB_TYPE_ERR_BUSINESS_CLEAN = "selfClean";
    String SUB_TYPE_ERR_BUSINESS_CLEAN_EXEC = "businessCleanExec";
    String SUB_TYPE_UNKNOWN_LEVEL = "level.unknown";
    /**
     * zombie type
     */
    String TYPE_ZOMBIE = "cips.zombie";
    String TYPE_ZOMBIE_STATUS = "cips.zombie-status";

    /**
     * stay at some stage
     */
    String TAG_IDLE_STAGE = "stage";

    String SUB_TYPE_USAGE_APP = "usage.app";
    /**
     * Alias of TAG_IDLE_STAGE, so both stage tags resolve to "stage".
     */
    String TAG_USAGE_APP_STAGE = TAG_IDLE_STAGE;
    String TAG_USAGE_APP_WEIGHT = "weight";
    String TAG_USAGE_APP_SIZE = "size";
    String TAG_USAGE_APP_CATEGORY = "category";
    String SUB_TYPE_USAGE_DETAIL = "detail";
    String TAG_USAGE_DETAIL_STAGE = TAG_IDLE_STAGE;
    String TAG_USAGE_DETAIL_CATEGORY = "category";
    /**
     * Report depth is sent under the key "access", and weight of parent under "size".
     */
    String TAG_USAGE_DETAIL_REPORT_DEPTH = "access";
    String TAG_USAGE_DETAIL_PATH = "path";
    String TAG_USAGE_DETAIL_REPORT_STG_PATH = "channel";
    String TAG_USAGE_DETAIL_WEIGHT = "weight";
    String TAG_USAGE_DETAIL_WEIGHT_OF_PARENT = "size";
    String TAG_USAGE_DETAIL_DYNAMIC_RECORD = "record";

    // SUB_TYPE_UNKNOWN_LEVEL
    String TAG_UNKNOWN_LEVEL_PATH = "path";
    String TAG_UNKNOWN_LEVEL_DYNAMIC_RECORD = "record";
    // SUB_TYPE_ERR_BUSINESS_CLEAN
    String TAG_ERR_BUSINESS_CLEAN_ID = "channel";
    /**
     * Whether a cleaner exists is sent under the key "adjusted".
     */
    String TAG_ERR_BUSINESS_CLEAN_HAS_CLEANER = "adjusted";
    String TAG_ERR_BUSINESS_CLEAN_TYPE = "category";
    String TAG_ERR_BUSINESS_CLEAN_PRE_VALUE = "size";
    String TAG_ERR_BUSINESS_CLEAN_LIMIT = "window";
    String TAG_ERR_MSG = "record";
    // TYPE_CLEAN
    String TAG_CLEAN_CATEGORY = "category";
    String TAG_CLEAN_SIZE = "size";
    String TAG_CLEAN_PATH = "path";
    // CLEAN_TYPE_CATEGORY
    String CLEAN_CATEGORY_ZOMBIE = "zombie";
    String CLEAN_CATEGORY_CACHE = "cache";
    String CLEAN_CATEGORY_STORAGE = "storage";

    // TYPE_TIMING
    String TAG_TIMING_CATEGORY = "category";
    /**
     * Duration goes out under "size", the same key that other types use for sizes.
     */
    String TAG_TIMING_DURATION = "size";

    // TYPE_AGGREGATION
    String TAG_ZOMBIE_ACCESS = "access";
    String TAG_ZOMBIE_INSIDE_CIPS = "inside_cips";
    String TAG_ZOMBIE_PATH = "path";
    String TAG_ZOMBIE_SIZE = "size";
    String TAG_ZOMBIE_ADJUSTED = "adjusted";
    String TAG_ZOMBIE_EXTERNAL = "external";
    String TAG_ZOMBIE_STATUS_COUNT = "count";
    String TAG_ZOMBIE_STATUS_SIZE = "size";

    // TYPE_FREQUENCY
    String TAG_FREQUENCY_CHANNEL = "channel";
    String TAG_FREQUENCY_CATEGORY = "category";
    String TAG_FREQUENCY_WINDOW = "window";
    String TAG_FREQUENCY_FREQUENCY = "frequency";
    String TAG_FREQUENCY_RECORD = "record";
    String TAG_FREQUENCY_SIZE = "size";
    String TAG_FREQUENCY_EFFECTIVE = "effective";

    // TYPE_BIG_FILE
    String TYPE_BIG_FILE = "cips.bigfile";
    String TAG_BIG_FILE_WINDOW = "window";
    String TAG_BIG_FILE_PATH = "path";
    String TAG_BIG_FILE_SIZE = "size";
    String TAG_BIG_FILE_CATEGORY= "category";
}
