/*
 * Stores pending log entries and image records in a local SQLite file with two tables, each row
 * carrying an integer id chosen at insert time. Callers insert rows, read them back as DBBlock
 * batches whose idList matches itemArray index by index, and delete rows by id, by level or by age
 * once a batch has been handled. Rows come out through DBDataFormatter as upload-ready JSON. Any
 * schema version change, up or down, drops both tables and recreates them empty.
 */
package com.dianping.argus.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.argus.model.DBBlock;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 日志记录使用SQLite存储
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    public static final String LOG_DB_FILE = "spider_log.db";
    public static final String LOG_TABLE_NAME = "spider_log_table";
    public static final String LOG_COLUMN_ID = "id";
    public static final String LOG_COLUMN_CATEGORY = "category";
    public static final String LOG_COLUMN_TIME = "time";
    public static final String LOG_COLUMN_LEVEL = "level";
    public static final String LOG_COLUMN_SCREENSHOT = "screenshot";
    public static final String LOG_COLUMN_EXTRA = "extra";
    public static final String LOG_COLUMN_LOG = "log";

    public static final String IMAGE_TABLE_NAME = "spider_image_table";
    public static final String IMAGE_COLUMN_ID = "id";
    public static final String IMAGE_COLUMN_PATH = "imagepath";
    public static final String IMAGE_COLUMN_TAG = "tag";
    public static final String IMAGE_COLUMN_TIME = "time";

    public DatabaseHelper(Context context) {
        // Schema version 1. Changing this number runs onUpgrade or onDowngrade, both of which
        // discard all stored rows.
        super(context, LOG_DB_FILE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column has no primary key or unique constraint; ids come only from insertLog and
        // insertImage.
        db.execSQL(
                "create table " + LOG_TABLE_NAME
                        + " ("
                        + LOG_COLUMN_ID + " interger, "
                        + LOG_COLUMN_CATEGORY + " text,"
                        + LOG_COLUMN_TIME + " integer,"
                        + LOG_COLUMN_LEVEL + " text, "
                        + LOG_COLUMN_SCREENSHOT + " text, "
                        + LOG_COLUMN_EXTRA + " text, "
                        + LOG_COLUMN_LOG + " text)");

        db.execSQL(
                "create table " + IMAGE_TABLE_NAME
                        + " ("
                        + IMAGE_COLUMN_ID + " interger, "
                        + IMAGE_COLUMN_TAG + " text, "
                        + IMAGE_COLUMN_TIME + " integer,"
                        + IMAGE_COLUMN_PATH + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are not migrated; the new tables start empty.
        db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        onCreate(db);
    }

    public boolean insertLog(final String level,
                             final long time,
                             final String category,
                             final String log,
                             final String screenshot,
                             final String extra) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // The id is the hash of the log text joined with a random UUID string, giving a 32-bit
        // value that can be negative. It is not checked against existing rows.
        int id = (log + UUID.randomUUID()).hashCode();
        contentValues.put(LOG_COLUMN_ID, id);
        contentValues.put(LOG_COLUMN_CATEGORY, category);
        contentValues.put(LOG_COLUMN_TIME, time);
        contentValues.put(LOG_COLUMN_LEVEL, level);
        contentValues.put(LOG_COLUMN_SCREENSHOT, screenshot);
        contentValues.put(LOG_COLUMN_LOG, log);
        contentValues.put(LOG_COLUMN_EXTRA, extra);
        try {
            // insertOrThrow raises an exception on failure instead of returning -1; here the
            // exception is logged and reported as false.
            long ret = db.insertOrThrow(LOG_TABLE_NAME, null, contentValues);
            return ret != -1;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }

    }

    public boolean insertImage(final String imagePath,
                               final String tag,
                               final long time) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        int id = (imagePath + UUID.randomUUID()).hashCode();
        contentValues.put(IMAGE_COLUMN_ID, id);
        contentValues.put(IMAGE_COLUMN_PATH, imagePath);
        contentValues.put(IMAGE_COLUMN_TAG, tag);
        contentValues.put(IMAGE_COLUMN_TIME, time);

        try {
            long ret = db.insertOrThrow(IMAGE_TABLE_NAME, null, contentValues);
            return ret != -1;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    public int queryLogRows() {
        int count = 0;
        try {
            // queryNumEntries returns a long that is narrowed to int; any failure leaves the count
            // at 0.
            count = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), LOG_TABLE_NAME);
        } catch (Exception e) {
            DebugLog.e(TAG, "查询Log表行数失败.");
            e.printStackTrace();
        }

        return count;
    }

    public int getLogCountByLevel(String level) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts by running a query for every matching row and reading the cursor's row count;
        // level is bound as a parameter.
        Cursor cursor = db.rawQuery(
                "select * from " + LOG_TABLE_NAME + " where " + LOG_COLUMN_LEVEL + " =?",
                new String[]{level});
        try {
            cursor.moveToFirst();
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 从数据库中获取所有图片信息.
     *
     * @return 来自数据库的所有图片
     */
    public DBBlock getAllImages() {
        DBBlock block = new DBBlock();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + IMAGE_TABLE_NAME, null);

        try {
            cursor.moveToFirst();
            // A row whose path is empty is deleted while the cursor is still open and is left out
            // of the block.
            while (!cursor.isAfterLast()) {
                final Integer id = cursor.getInt(cursor.getColumnIndex(IMAGE_COLUMN_ID));
                final String imagePath = cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN_PATH));
                final String tag = cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN_TAG));
                final long time = cursor.getLong(cursor.getColumnIndex(IMAGE_COLUMN_TIME));
                JSONObject image = DBDataFormatter.formatImage(imagePath, tag, time);
                if (image != null) {
                    // itemArray and idList are appended together, so index i in each refers to the
                    // same row, and callers can delete exactly what they processed.
                    block.itemArray.add(image);
                    block.idList.add(id);
                } else {
                    deleteImageRowById(id);
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return block;
    }

    /**
     * 从数据库中根据特定 level 获取日志信息
     *
     * @param level 日志的 level
     * @return 来自数据库的该 level 的所有日志
     */
    public DBBlock getAllLogsByLevel(String level) {
        final DBBlock block = new DBBlock();

        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("select * from " + LOG_TABLE_NAME + " where " + LOG_COLUMN_LEVEL + " =?",
                new String[]{level});

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Integer id = cursor.getInt(cursor.getColumnIndex(LOG_COLUMN_ID));
                final String category = cursor.getString(cursor.getColumnIndex(LOG_COLUMN_CATEGORY));
                final String logLevel = cursor.getString(cursor.getColumnIndex(LOG_COLUMN_LEVEL));
                final String screenshot = cursor.getString(cursor.getColumnIndex(LOG_COLUMN_SCREENSHOT));
                final String log = cursor.getString(cursor.getColumnIndex(LOG_COLUMN_LOG));
                final String extra = cursor.getString(cursor.getColumnIndex(LOG_COLUMN_EXTRA));
                final long time = cursor.getLong(cursor.getColumnIndex(LOG_COLUMN_TIME));

                // Unlike getAllImages, a null from formatLog for an empty log text is still added,
                // so itemArray can hold null entries whose ids are in idList.
                JSONObject jsonLog = DBDataFormatter.formatLog(logLevel, time, category, log, screenshot, extra);
                block.itemArray.add(jsonLog);
                block.idList.add(id);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return block;
    }

    /**
     * 删除Log表中指定 level 的所有行
     */
    public void deleteLogRowsByLevel(String level) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(LOG_TABLE_NAME, LOG_COLUMN_LEVEL + " = ?", new String[]{level});
    }

    /**
     * 删除 level 对应且早于指定时间的日志
     */
    public void deleteLogByLevelBeforeTime(String level, long time) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The time column's integer affinity makes the bound string compare as a number. Only rows
        // strictly older than time are removed; a row with exactly that time stays.
        db.delete(LOG_TABLE_NAME, LOG_COLUMN_LEVEL + "=? and " + LOG_COLUMN_TIME + " < ?", new String[]{level, String.valueOf(time)});
    }


    /**
     * 删除Log表中指定 id 的行
     */
    public void deleteLogRowsByIds(List<Integer> ids) {
        // The ids are joined with commas into the IN list, so [3, -7] becomes "IN (3, -7)".
        String nums = TextUtils.join(", ", ids);
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);", LOG_TABLE_NAME, LOG_COLUMN_ID, nums));
    }


    /**
     * 删除Log表指定行
     */
    public void deleteLogRowById(Integer id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is written into the SQL text through String.format rather than bound as a
        // parameter.
        db.execSQL(String.format("DELETE FROM %s WHERE %s = %s;", LOG_TABLE_NAME, LOG_COLUMN_ID, id));
    }

    /**
     * 删除Image表对应行
     */
    public void deleteImageRowById(Integer id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(String.format("DELETE FROM %s WHERE %s = %s;", IMAGE_TABLE_NAME, IMAGE_COLUMN_ID, id));
    }

    /**
     * 删除Log和Image表所有行
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Both tables are emptied, and the schema is left in place.
        db.delete(LOG_TABLE_NAME, null, null);
        db.delete(IMAGE_TABLE_NAME, null, null);
    }
}
