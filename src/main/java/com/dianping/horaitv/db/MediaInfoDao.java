/*
 * Maps MediaInfo objects to the MEDIA_INFO SQLite table for greenDAO, with displayName as the text
 * primary key. The Properties ordinals, the column order in createTable, the 1-based bind indexes
 * in bindValues and the cursor offsets in readEntity all follow one sequence: type, displayName,
 * path, url, order, state, isSelected. greenDAO calls bindValues to write rows and readEntity or
 * readKey to read query results, so changing a column means changing all four in step.
 */
package com.dianping.horaitv.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dianping.horaitv.model.MediaInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_INFO".
*/
public class MediaInfoDao extends AbstractDao<MediaInfo, String> {

    public static final String TABLENAME = "MEDIA_INFO";

    /**
     * Properties of entity MediaInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position and is added to the cursor offset when reading;
         * only DisplayName is marked as the primary key.
         */
        public final static Property Type = new Property(0, int.class, "type", false, "TYPE");
        public final static Property DisplayName = new Property(1, String.class, "displayName", true, "DISPLAY_NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Order = new Property(4, int.class, "order", false, "ORDER");
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        public final static Property IsSelected = new Property(6, boolean.class, "isSelected", false, "IS_SELECTED");
    };


    public MediaInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MediaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER is quoted because it is an SQL keyword. PATH and URL are UNIQUE, so a second row
        // with the same non-null path or url fails to insert, while SQLite still allows several
        // NULLs.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_INFO\" (" + //
                "\"TYPE\" INTEGER NOT NULL ," + // 0: type
                "\"DISPLAY_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 1: displayName
                "\"PATH\" TEXT UNIQUE ," + // 2: path
                "\"URL\" TEXT UNIQUE ," + // 3: url
                "\"ORDER\" INTEGER NOT NULL ," + // 4: order
                "\"STATE\" INTEGER NOT NULL ," + // 5: state
                "\"IS_SELECTED\" INTEGER NOT NULL );"); // 6: isSelected
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaInfo entity) {
        // Clearing first makes any string left unbound below go in as NULL instead of a value from
        // the previous row.
        stmt.clearBindings();
        // Bind indexes are 1-based, one more than the Properties ordinal.
        stmt.bindLong(1, entity.getType());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getOrder());
        stmt.bindLong(6, entity.getState());
        // The boolean is stored as 1 or 0 in the INTEGER column.
        stmt.bindLong(7, entity.getIsSelected() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getType());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getOrder());
        stmt.bindLong(6, entity.getState());
        stmt.bindLong(7, entity.getIsSelected() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 1, DISPLAY_NAME, so it is read at offset + 1.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public MediaInfo readEntity(Cursor cursor, int offset) {
        // Reads the seven columns by position relative to offset. isSelected is true for any
        // nonzero stored value.
        MediaInfo entity = new MediaInfo( //
            cursor.getInt(offset + 0), // type
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // displayName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getInt(offset + 4), // order
            cursor.getInt(offset + 5), // state
            cursor.getShort(offset + 6) != 0 // isSelected
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaInfo entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // constructor variant.
        entity.setType(cursor.getInt(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrder(cursor.getInt(offset + 4));
        entity.setState(cursor.getInt(offset + 5));
        entity.setIsSelected(cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MediaInfo entity, long rowId) {
        // The row id is ignored because the key is the display name, not the SQLite rowid.
        return entity.getDisplayName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MediaInfo entity) {
        if(entity != null) {
            return entity.getDisplayName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MediaInfo entity) {
        // An entity whose displayName is null counts as having no key. Unlike getKey, this needs a
        // non-null entity.
        return entity.getDisplayName() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
