/*
 * Defines the names of the SQLite table, columns and index for stored resources, and the integer
 * codes written to the mode column. ResourceDbHelper builds its schema from these constants.
 */
package com.meituan.met.mercury.load.repository.db;

import android.provider.BaseColumns;

public final class ResourceContract {

    private ResourceContract() {
    }

    /**
     * Inherits _ID from BaseColumns, which the schema uses as the autoincrement primary key.
     */
    public static class ResourceEntry implements BaseColumns {
        public static final String TABLE_NAME = "resource";

        public static final String COLUMN_NAME_BUS_ID = "business";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_TAGS = "tags";
        public static final String COLUMN_NAME_MD5 = "md5";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_LOCAL_PATH = "localPath";
        public static final String COLUMN_NAME_UPDATE_TIME = "updateTime";
        /**
         * Stored as an INTEGER that defaults to 0 when no value is written.
         */
        public static final String COLUMN_NAME_IS_NEWEST = "isNewest";

        public static final String COLUMN_NAME_MODE = "mode";
        public static final String COLUMN_NAME_EXTRA_DATA = "extraData";
        public static final String COLUMN_NAME_DELETE_STATE = "deleteState";

        /**
         * Names the unique index over name, business and version, which allows only one row per
         * such triple.
         */
        public static final String INDEX_NAME_RESOURCE_INDEX = "index_resource";
    }

    public static class ResourceMode {
        public static final int MODE_DEFAULT = 0;
        public static final int MODE_ZIP = 1;

        /**
         * Each preset code is the matching plain code plus 10: default 0 becomes 10 and zip 1
         * becomes 11.
         */
        public static final int MODE_PRESET_DEFAULT = 10;
        public static final int MODE_PRESET_ZIP = 11;
    }

}
