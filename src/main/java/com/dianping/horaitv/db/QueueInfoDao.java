/*
 * Maps QueueInfo objects to rows of the SQLite table QUEUE_INFO through greenDAO's AbstractDao,
 * using 37 columns whose order is shared by the CREATE statement, both bindValues methods, both
 * readEntity methods and the Properties ordinals. Writes go from entity to bindValues to a
 * prepared statement, filling bind slots 1 to 37. Reads go from a cursor to readEntity, taking
 * columns offset+0 to offset+36. The table has no primary key and the key type is Void, so every
 * key method returns null or false, and inserted rows never report their id back to the entity.
 * Adding, removing or moving a column means changing all five places together, or values land in
 * the wrong column.
 */
package com.dianping.horaitv.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dianping.horaitv.model.QueueInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Void key type means this DAO has no key to look rows up by. The DaoConfig handed to the base
 * class describes the table and its columns.
 */
public class QueueInfoDao extends AbstractDao<QueueInfo, Void> {

    /**
     * createTable and dropTable write the quoted name "QUEUE_INFO" directly rather than using this
     * constant, so a rename must be made in all three places.
     */
    public static final String TABLENAME = "QUEUE_INFO";

    /**
     * Builds the DAO from its config alone, with no session attached.
     */
    public QueueInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session on to the base class along with the config.
     */
    public QueueInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Every column backed by a primitive getter is NOT NULL, which matches bindValues binding
     * those unconditionally. The text columns and ID accept NULL because their getters may return
     * null and are then left unbound.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, running this against a database that already has the table makes
        // SQLite raise an error. With true, the statement does nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is a plain INTEGER, not a PRIMARY KEY, so SQLite does not assign it, and a row
        // inserted with a null id keeps NULL there. Each trailing comment gives the column's
        // 0-based position, which is its cursor index in readEntity when offset is 0 and one less
        // than its bind index.
        db.execSQL("CREATE TABLE " + constraint + "\"QUEUE_INFO\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"ORDER_VIEW_ID\" TEXT," + // 1: orderViewId
                "\"TABLE_TYPE_NAME\" TEXT," + // 2: tableTypeName
                "\"NUM\" TEXT," + // 3: num
                "\"SORT_NUM\" INTEGER NOT NULL ," + // 4: sortNum
                "\"SHOP_ID\" INTEGER NOT NULL ," + // 5: shopId
                "\"FLAG\" TEXT," + // 6: flag
                "\"PEOPLE_COUNT\" INTEGER NOT NULL ," + // 7: peopleCount
                "\"SOURCE\" INTEGER NOT NULL ," + // 8: source
                "\"STATUS\" INTEGER NOT NULL ," + // 9: status
                "\"LAST_STATUS\" INTEGER NOT NULL ," + // 10: lastStatus
                "\"AVAILABLE\" INTEGER NOT NULL ," + // 11: available
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 12: updateTime
                "\"PASS_TIME\" INTEGER NOT NULL ," + // 13: passTime
                "\"MEAL_TIME\" INTEGER NOT NULL ," + // 14: mealTime
                "\"INVOKE_TIME\" INTEGER NOT NULL ," + // 15: invokeTime
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 16: addTime
                "\"TABLE_TYPE\" INTEGER NOT NULL ," + // 17: tableType
                "\"PRINT_STATUS\" INTEGER NOT NULL ," + // 18: printStatus
                "\"PRINT_ERROR_CODE\" INTEGER NOT NULL ," + // 19: printErrorCode
                "\"PHONE_NO\" TEXT," + // 20: phoneNo
                "\"KEEP_QUEUE\" INTEGER NOT NULL ," + // 21: keepQueue
                "\"IGNORE_QUEUE\" INTEGER NOT NULL ," + // 22: ignoreQueue
                "\"SCANNED_QRCODE\" INTEGER NOT NULL ," + // 23: scannedQrcode
                "\"CALL_TIMES\" INTEGER NOT NULL ," + // 24: callTimes
                "\"ORDER_REMARK\" TEXT," + // 25: orderRemark
                "\"QR_CODE_UUID\" TEXT," + // 26: qrCodeUuid
                "\"QR_CODE_URL\" TEXT," + // 27: qrCodeUrl
                "\"PRINT_TIME\" INTEGER NOT NULL ," + // 28: printTime
                "\"PRINT_NOTE_TIME\" INTEGER NOT NULL ," + // 29: printNoteTime
                "\"IS_IN_CALL_FOR_TV\" INTEGER NOT NULL ," + // 30: isInCallForTv
                "\"CALL_TIME\" INTEGER NOT NULL ," + // 31: callTime
                "\"TOTAL_TIME\" INTEGER NOT NULL ," + // 32: totalTime
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 33: isUpdate
                "\"IS_SAVE\" INTEGER NOT NULL ," + // 34: isSave
                "\"IS_MEMBER\" INTEGER NOT NULL ," + // 35: isMember
                "\"RE_PRINT_COUNT\" INTEGER NOT NULL );"); // 36: rePrintCount
    }

    /**
     * With ifExists false, SQLite raises an error if the table is missing. With true, the
     * statement does nothing in that case.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUEUE_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binds all 37 fields in column order through greenDAO's Database statement wrapper. The
     * SQLiteStatement overload below does exactly the same, and the two must be kept identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, QueueInfo entity) {
        // A statement can be reused for many entities, and a null field is skipped rather than
        // bound. Without clearing first, the previous entity's value would stay in that slot and
        // be written instead of NULL.
        stmt.clearBindings();

        // Bind indices are 1-based, so column k of createTable is bound at k+1. For example, id
        // (column 0) goes to slot 1 and phoneNo (column 20) to slot 21.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderViewId = entity.getOrderViewId();
        if (orderViewId != null) {
            stmt.bindString(2, orderViewId);
        }

        String tableTypeName = entity.getTableTypeName();
        if (tableTypeName != null) {
            stmt.bindString(3, tableTypeName);
        }

        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(4, num);
        }
        // Primitive getters cannot return null, so these are bound without a check, matching their
        // NOT NULL columns.
        stmt.bindLong(5, entity.getSortNum());
        stmt.bindLong(6, entity.getShopId());

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(7, flag);
        }
        stmt.bindLong(8, entity.getPeopleCount());
        stmt.bindLong(9, entity.getSource());
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getLastStatus());
        stmt.bindLong(12, entity.getAvailable());
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getPassTime());
        stmt.bindLong(15, entity.getMealTime());
        stmt.bindLong(16, entity.getInvokeTime());
        stmt.bindLong(17, entity.getAddTime());
        stmt.bindLong(18, entity.getTableType());
        stmt.bindLong(19, entity.getPrintStatus());
        stmt.bindLong(20, entity.getPrintErrorCode());

        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(21, phoneNo);
        }
        stmt.bindLong(22, entity.getKeepQueue());
        stmt.bindLong(23, entity.getIgnoreQueue());
        stmt.bindLong(24, entity.getScannedQrcode());
        stmt.bindLong(25, entity.getCallTimes());

        String orderRemark = entity.getOrderRemark();
        if (orderRemark != null) {
            stmt.bindString(26, orderRemark);
        }

        String qrCodeUuid = entity.getQrCodeUuid();
        if (qrCodeUuid != null) {
            stmt.bindString(27, qrCodeUuid);
        }

        String qrCodeUrl = entity.getQrCodeUrl();
        if (qrCodeUrl != null) {
            stmt.bindString(28, qrCodeUrl);
        }
        stmt.bindLong(29, entity.getPrintTime());
        stmt.bindLong(30, entity.getPrintNoteTime());
        // The boolean is stored as 1 or 0 in an INTEGER column. readEntity turns it back with
        // getShort != 0, so any nonzero value reads as true.
        stmt.bindLong(31, entity.getIsInCallForTv() ? 1L: 0L);
        stmt.bindLong(32, entity.getCallTime());
        stmt.bindLong(33, entity.getTotalTime());
        stmt.bindLong(34, entity.getIsUpdate());
        stmt.bindLong(35, entity.getIsSave());
        stmt.bindLong(36, entity.getIsMember());
        // Slot 37 is the last one and matches the 37th column, RE_PRINT_COUNT.
        stmt.bindLong(37, entity.getRePrintCount());
    }

    /**
     * Same binding for a native Android SQLiteStatement. A field changed in one overload must be
     * changed in the other, or rows will differ depending on which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QueueInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderViewId = entity.getOrderViewId();
        if (orderViewId != null) {
            stmt.bindString(2, orderViewId);
        }

        String tableTypeName = entity.getTableTypeName();
        if (tableTypeName != null) {
            stmt.bindString(3, tableTypeName);
        }

        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(4, num);
        }
        stmt.bindLong(5, entity.getSortNum());
        stmt.bindLong(6, entity.getShopId());

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(7, flag);
        }
        stmt.bindLong(8, entity.getPeopleCount());
        stmt.bindLong(9, entity.getSource());
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getLastStatus());
        stmt.bindLong(12, entity.getAvailable());
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getPassTime());
        stmt.bindLong(15, entity.getMealTime());
        stmt.bindLong(16, entity.getInvokeTime());
        stmt.bindLong(17, entity.getAddTime());
        stmt.bindLong(18, entity.getTableType());
        stmt.bindLong(19, entity.getPrintStatus());
        stmt.bindLong(20, entity.getPrintErrorCode());

        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(21, phoneNo);
        }
        stmt.bindLong(22, entity.getKeepQueue());
        stmt.bindLong(23, entity.getIgnoreQueue());
        stmt.bindLong(24, entity.getScannedQrcode());
        stmt.bindLong(25, entity.getCallTimes());

        String orderRemark = entity.getOrderRemark();
        if (orderRemark != null) {
            stmt.bindString(26, orderRemark);
        }

        String qrCodeUuid = entity.getQrCodeUuid();
        if (qrCodeUuid != null) {
            stmt.bindString(27, qrCodeUuid);
        }

        String qrCodeUrl = entity.getQrCodeUrl();
        if (qrCodeUrl != null) {
            stmt.bindString(28, qrCodeUrl);
        }
        stmt.bindLong(29, entity.getPrintTime());
        stmt.bindLong(30, entity.getPrintNoteTime());
        stmt.bindLong(31, entity.getIsInCallForTv() ? 1L: 0L);
        stmt.bindLong(32, entity.getCallTime());
        stmt.bindLong(33, entity.getTotalTime());
        stmt.bindLong(34, entity.getIsUpdate());
        stmt.bindLong(35, entity.getIsSave());
        stmt.bindLong(36, entity.getIsMember());
        stmt.bindLong(37, entity.getRePrintCount());
    }

    /**
     * There is no key column, so this returns null for every row whatever the cursor holds.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * Builds a new QueueInfo from one row. offset is the cursor index of this entity's first
     * column, so column k is read at offset+k; with offset 5, for example, phoneNo (column 20) is
     * read at index 25.
     */
    @Override
    public QueueInfo readEntity(Cursor cursor, int offset) {
        // The arguments are passed by position, so their order must match both the QueueInfo
        // constructor's parameters and the column order. Nullable columns are checked with isNull
        // first so that NULL becomes Java null, not whatever getLong or getString returns for
        // NULL. NOT NULL columns are read directly.
        QueueInfo entity = new QueueInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderViewId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tableTypeName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // num
            cursor.getInt(offset + 4), // sortNum
            cursor.getInt(offset + 5), // shopId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // flag
            cursor.getInt(offset + 7), // peopleCount
            cursor.getInt(offset + 8), // source
            cursor.getInt(offset + 9), // status
            cursor.getInt(offset + 10), // lastStatus
            cursor.getInt(offset + 11), // available
            cursor.getLong(offset + 12), // updateTime
            cursor.getLong(offset + 13), // passTime
            cursor.getLong(offset + 14), // mealTime
            cursor.getLong(offset + 15), // invokeTime
            cursor.getLong(offset + 16), // addTime
            cursor.getInt(offset + 17), // tableType
            cursor.getInt(offset + 18), // printStatus
            cursor.getInt(offset + 19), // printErrorCode
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // phoneNo
            cursor.getInt(offset + 21), // keepQueue
            cursor.getInt(offset + 22), // ignoreQueue
            cursor.getInt(offset + 23), // scannedQrcode
            cursor.getInt(offset + 24), // callTimes
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // orderRemark
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // qrCodeUuid
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // qrCodeUrl
            cursor.getLong(offset + 28), // printTime
            cursor.getLong(offset + 29), // printNoteTime
            cursor.getShort(offset + 30) != 0, // isInCallForTv
            cursor.getLong(offset + 31), // callTime
            cursor.getLong(offset + 32), // totalTime
            cursor.getInt(offset + 33), // isUpdate
            cursor.getInt(offset + 34), // isSave
            cursor.getInt(offset + 35), // isMember
            cursor.getInt(offset + 36) // rePrintCount
        );
        // The entity is returned as is; no key is recorded for it, since readKey yields none.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, using the same positions and null
     * handling as the constructor version. This refreshes an object in place instead of creating a
     * new one.
     */
    @Override
    public void readEntity(Cursor cursor, QueueInfo entity, int offset) {
        // A NULL ID sets the id to null, clearing any id the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderViewId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTableTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNum(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortNum(cursor.getInt(offset + 4));
        entity.setShopId(cursor.getInt(offset + 5));
        entity.setFlag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPeopleCount(cursor.getInt(offset + 7));
        entity.setSource(cursor.getInt(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setLastStatus(cursor.getInt(offset + 10));
        entity.setAvailable(cursor.getInt(offset + 11));
        entity.setUpdateTime(cursor.getLong(offset + 12));
        entity.setPassTime(cursor.getLong(offset + 13));
        entity.setMealTime(cursor.getLong(offset + 14));
        entity.setInvokeTime(cursor.getLong(offset + 15));
        entity.setAddTime(cursor.getLong(offset + 16));
        entity.setTableType(cursor.getInt(offset + 17));
        entity.setPrintStatus(cursor.getInt(offset + 18));
        entity.setPrintErrorCode(cursor.getInt(offset + 19));
        entity.setPhoneNo(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setKeepQueue(cursor.getInt(offset + 21));
        entity.setIgnoreQueue(cursor.getInt(offset + 22));
        entity.setScannedQrcode(cursor.getInt(offset + 23));
        entity.setCallTimes(cursor.getInt(offset + 24));
        entity.setOrderRemark(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setQrCodeUuid(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setQrCodeUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPrintTime(cursor.getLong(offset + 28));
        entity.setPrintNoteTime(cursor.getLong(offset + 29));
        // Any nonzero stored value becomes true, matching the 1 or 0 written by bindValues.
        entity.setIsInCallForTv(cursor.getShort(offset + 30) != 0);
        entity.setCallTime(cursor.getLong(offset + 31));
        entity.setTotalTime(cursor.getLong(offset + 32));
        entity.setIsUpdate(cursor.getInt(offset + 33));
        entity.setIsSave(cursor.getInt(offset + 34));
        entity.setIsMember(cursor.getInt(offset + 35));
        entity.setRePrintCount(cursor.getInt(offset + 36));
     }
    
    /**
     * The base class passes the SQLite rowId after an insert. Returning null without calling setId
     * leaves entity.getId() exactly as it was before the insert.
     */
    @Override
    protected final Void updateKeyAfterInsert(QueueInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * Returns null for every entity, so no stored row can be identified from an entity by key.
     */
    @Override
    public Void getKey(QueueInfo entity) {
        return null;
    }

    /**
     * Always false, even for an entity whose id field is set, because ID is not declared as a key.
     */
    @Override
    public boolean hasKey(QueueInfo entity) {
        return false;
    }

    /**
     * Reports to the base class that QueueInfo entities may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity QueueInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal (column position), Java type, field name, primary-key
         * flag and column name. Id's flag is false, which is consistent with the table having no
         * primary key. The ordinal must equal the column's position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property OrderViewId = new Property(1, String.class, "orderViewId", false, "ORDER_VIEW_ID");
        public final static Property TableTypeName = new Property(2, String.class, "tableTypeName", false, "TABLE_TYPE_NAME");
        public final static Property Num = new Property(3, String.class, "num", false, "NUM");
        /**
         * int.class columns are stored as SQLite INTEGER and read back with getInt, while
         * long.class columns such as the times use getLong.
         */
        public final static Property SortNum = new Property(4, int.class, "sortNum", false, "SORT_NUM");
        public final static Property ShopId = new Property(5, int.class, "shopId", false, "SHOP_ID");
        public final static Property Flag = new Property(6, String.class, "flag", false, "FLAG");
        public final static Property PeopleCount = new Property(7, int.class, "peopleCount", false, "PEOPLE_COUNT");
        public final static Property Source = new Property(8, int.class, "source", false, "SOURCE");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
        public final static Property LastStatus = new Property(10, int.class, "lastStatus", false, "LAST_STATUS");
        public final static Property Available = new Property(11, int.class, "available", false, "AVAILABLE");
        public final static Property UpdateTime = new Property(12, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property PassTime = new Property(13, long.class, "passTime", false, "PASS_TIME");
        public final static Property MealTime = new Property(14, long.class, "mealTime", false, "MEAL_TIME");
        public final static Property InvokeTime = new Property(15, long.class, "invokeTime", false, "INVOKE_TIME");
        public final static Property AddTime = new Property(16, long.class, "addTime", false, "ADD_TIME");
        public final static Property TableType = new Property(17, int.class, "tableType", false, "TABLE_TYPE");
        public final static Property PrintStatus = new Property(18, int.class, "printStatus", false, "PRINT_STATUS");
        public final static Property PrintErrorCode = new Property(19, int.class, "printErrorCode", false, "PRINT_ERROR_CODE");
        public final static Property PhoneNo = new Property(20, String.class, "phoneNo", false, "PHONE_NO");
        public final static Property KeepQueue = new Property(21, int.class, "keepQueue", false, "KEEP_QUEUE");
        public final static Property IgnoreQueue = new Property(22, int.class, "ignoreQueue", false, "IGNORE_QUEUE");
        public final static Property ScannedQrcode = new Property(23, int.class, "scannedQrcode", false, "SCANNED_QRCODE");
        public final static Property CallTimes = new Property(24, int.class, "callTimes", false, "CALL_TIMES");
        public final static Property OrderRemark = new Property(25, String.class, "orderRemark", false, "ORDER_REMARK");
        public final static Property QrCodeUuid = new Property(26, String.class, "qrCodeUuid", false, "QR_CODE_UUID");
        public final static Property QrCodeUrl = new Property(27, String.class, "qrCodeUrl", false, "QR_CODE_URL");
        public final static Property PrintTime = new Property(28, long.class, "printTime", false, "PRINT_TIME");
        public final static Property PrintNoteTime = new Property(29, long.class, "printNoteTime", false, "PRINT_NOTE_TIME");
        /**
         * Declared as boolean, but the column holds the 1 or 0 written by bindValues, so raw SQL
         * conditions on IS_IN_CALL_FOR_TV must compare against those numbers.
         */
        public final static Property IsInCallForTv = new Property(30, boolean.class, "isInCallForTv", false, "IS_IN_CALL_FOR_TV");
        public final static Property CallTime = new Property(31, long.class, "callTime", false, "CALL_TIME");
        public final static Property TotalTime = new Property(32, long.class, "totalTime", false, "TOTAL_TIME");
        public final static Property IsUpdate = new Property(33, int.class, "isUpdate", false, "IS_UPDATE");
        public final static Property IsSave = new Property(34, int.class, "isSave", false, "IS_SAVE");
        public final static Property IsMember = new Property(35, int.class, "isMember", false, "IS_MEMBER");
        /**
         * The last ordinal, 36, gives 37 properties in all, one for each column of createTable and
         * each bind slot.
         */
        public final static Property RePrintCount = new Property(36, int.class, "rePrintCount", false, "RE_PRINT_COUNT");
    }

}
