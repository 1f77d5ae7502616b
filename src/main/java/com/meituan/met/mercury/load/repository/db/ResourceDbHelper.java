/*
 * Opens the resource database kept in the loader's config folder. On first use it creates the
 * resource table and its unique index. On any version change, up or down, it drops the table and
 * recreates it, so every stored row is lost.
 */
package com.meituan.met.mercury.load.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.repository.db.ResourceContract.ResourceEntry;

import java.io.File;

public class ResourceDbHelper extends SQLiteOpenHelper {

    /**
     * Changing this value makes the next open call onUpgrade or onDowngrade, which wipes the
     * resource table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DDLoader.db";

    /**
     * IF NOT EXISTS lets this statement run without error when the table is already there.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + ResourceEntry.TABLE_NAME
                    + " (" +
                    ResourceEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ResourceEntry.COLUMN_NAME_NAME + " TEXT NOT NULL," +
                    ResourceEntry.COLUMN_NAME_BUS_ID + " TEXT NOT NULL," +
                    ResourceEntry.COLUMN_NAME_VERSION + " TEXT NOT NULL," +
                    ResourceEntry.COLUMN_NAME_MD5 + " TEXT NOT NULL," +
                    ResourceEntry.COLUMN_NAME_TAGS + " TEXT," +
                    ResourceEntry.COLUMN_NAME_URL + " TEXT," +
                    ResourceEntry.COLUMN_NAME_LOCAL_PATH + " TEXT NOT NULL," +
                    ResourceEntry.COLUMN_NAME_UPDATE_TIME + " INTEGER NOT NULL," +
                    ResourceEntry.COLUMN_NAME_MODE + " INTEGER NOT NULL DEFAULT 0," +
                    ResourceEntry.COLUMN_NAME_IS_NEWEST + " INTEGER NOT NULL DEFAULT 0," +
                    ResourceEntry.COLUMN_NAME_DELETE_STATE + " INTEGER NOT NULL DEFAULT 0," +
                    ResourceEntry.COLUMN_NAME_EXTRA_DATA + " BLOB)";

    /**
     * With this index, inserting a second row with the same name, business and version triple is a
     * constraint conflict, and the insert's conflict policy decides the outcome.
     */
    private static final String SQL_CREATE_RESOURCE_INDEX =
            "CREATE UNIQUE INDEX " + ResourceEntry.INDEX_NAME_RESOURCE_INDEX +
                    " ON " + ResourceEntry.TABLE_NAME + " (" +
                    ResourceEntry.COLUMN_NAME_NAME + ", " +
                    ResourceEntry.COLUMN_NAME_BUS_ID + ", " +
                    ResourceEntry.COLUMN_NAME_VERSION + ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ResourceEntry.TABLE_NAME;

    public ResourceDbHelper(Context context) {
        // An absolute path is passed instead of a bare name, so the file is placed under
        // DDLoaderContext.getConfigFolder() rather than the app's default databases directory.
        super(context, new File(DDLoaderContext.getConfigFolder(), DATABASE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        // Runs after the table is created, because the index can only be built on columns that
        // already exist.
        db.execSQL(SQL_CREATE_RESOURCE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table also drops its index, so onCreate can build both again without a name
        // clash.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Treats a downgrade like an upgrade; SQLiteOpenHelper's default onDowngrade would throw
        // instead.
        onUpgrade(db, oldVersion, newVersion);
    }
}
