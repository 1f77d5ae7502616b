/*
 * Stores and reads resource records (name, version, md5, url, local path and flag columns) in the
 * SQLite table "resource" through a lazily built singleton. Each public query or update turns a
 * column-to-value map into a WhereClauseAndArgs, where null values and empty collections drop out,
 * and hands it to one of the private db helpers. Every helper takes the ThreadProcessLock, opens
 * the database from ResourceDbHelper, runs one statement or one transaction, then closes the
 * cursor, the database and the lock in that order, printing any exception instead of throwing it.
 * A single-row update that matches nothing falls back to an insert.
 */
package com.meituan.met.mercury.load.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meituan.met.mercury.load.bean.ResourceIdVersion;
import com.meituan.met.mercury.load.repository.db.ResourceDbHelper;
import com.sankuai.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库存储管理类
 * Facade管理类，管理数据库的增删改查
 */
@Deprecated
class ResourceDatabaseManager {

    /**
     * Created once in the constructor and shared by every database call; each call opens and
     * closes its own database through it.
     */
    private ResourceDbHelper mResourceDbHelper;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ResourceDatabaseManager mInstance;

    private ResourceDatabaseManager() {
        // The context is read from DDLoaderContext at the moment the singleton is first built.
        mResourceDbHelper = new ResourceDbHelper(DDLoaderContext.getContext());
    }

    public static ResourceDatabaseManager getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two racing threads from each building one.
        if (mInstance == null) {
            synchronized (ResourceDatabaseManager.class) {
                if (mInstance == null) {
                    mInstance = new ResourceDatabaseManager();
                }
            }
        }
        return mInstance;
    }

    private static void closeDatabase(SQLiteDatabase db) {
        // Skips null or already closed handles, so finally blocks may call it whether or not the
        // open succeeded.
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeClock(ThreadProcessLock threadProcessLock) {
        if (threadProcessLock != null) {
            try {
                // Errors while releasing are printed and swallowed so they never replace the
                // outcome of the statement that ran.
                threadProcessLock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the matching rows as DDResources, an empty list when none match, or null when the
     * lock, open or query throws. An empty whereClause puts no filter on the query, so the whole
     * table is read.
     */
    private List<DDResource> dbQuery(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        ThreadProcessLock threadProcessLock = null;
        Cursor cursor = null;

        List<DDResource> result = null;
        try {
            threadProcessLock = ThreadProcessLock.lock();

            db = mResourceDbHelper.getWritableDatabase();
            cursor = db.query("resource", null, whereClause, whereArgs, null, null, null);
            // The rows are read here, inside the locked block, because finally closes the cursor
            // right after.
            result = transformToDDResources(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release order is cursor, database, then lock, so the database is closed before the
            // lock lets another caller in.
            closeCursor(cursor);
            closeDatabase(db);
            closeClock(threadProcessLock);
        }

        return result;
    }

    /**
     * Upsert: updates every row matching the where clause, and inserts values as a new row only
     * when nothing matched. Callers that pass partial values check for a match first, since an
     * insert would otherwise store a row holding just those columns.
     */
    private void dbUpdate(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        ThreadProcessLock threadProcessLock = null;
        try {
            threadProcessLock = ThreadProcessLock.lock();

            db = mResourceDbHelper.getWritableDatabase();
            // With CONFLICT_REPLACE, if the new values break a uniqueness constraint on the table,
            // the conflicting row is removed before the write.
            int updatedRows = db.updateWithOnConflict("resource", values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
            if (updatedRows <= 0) {
                db.insertWithOnConflict("resource", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
            closeClock(threadProcessLock);
        }
    }

    /**
     * Runs every entry's update inside one transaction, so either all entries apply or, when any
     * statement throws, none do. A null or empty map returns before the lock is taken.
     */
    private void dbUpdateBatch(Map<ContentValues, WhereClauseAndArgs> pairWhereClauseAndArgs) {
        if (pairWhereClauseAndArgs == null || pairWhereClauseAndArgs.size() < 1) {
            return;
        }

        SQLiteDatabase db = null;
        ThreadProcessLock threadProcessLock = null;

        try {
            threadProcessLock = ThreadProcessLock.lock();

            db = mResourceDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Map.Entry<ContentValues, WhereClauseAndArgs> pair : pairWhereClauseAndArgs.entrySet()) {
                    ContentValues values = pair.getKey();
                    WhereClauseAndArgs whereClauseAndArgs = pair.getValue();
                    // Each entry inserts on a miss only when its values carry the business column.
                    int updatedRows = db.updateWithOnConflict("resource", values, whereClauseAndArgs.clause, whereClauseAndArgs.args, SQLiteDatabase.CONFLICT_REPLACE);
                    if (updatedRows <= 0 && values.containsKey("business")) {
                        db.insertWithOnConflict("resource", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                // Marking success before endTransaction is what makes it commit; without this line
                // every entry would be rolled back.
                db.setTransactionSuccessful();
            } finally {
                // Runs even when a statement throws, ending the transaction without the success
                // mark so it rolls back; the exception then reaches the outer catch.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
            closeClock(threadProcessLock);
        }
    }

    /**
     * Returns the number of deleted rows, or 0 when anything throws.
     */
    private int dbDelete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        ThreadProcessLock threadProcessLock = null;
        try {
            threadProcessLock = ThreadProcessLock.lock();

            db = mResourceDbHelper.getWritableDatabase();
            // The count is computed before finally closes the database and releases the lock.
            return db.delete("resource", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
            closeClock(threadProcessLock);
        }

        return 0;
    }

    /**
     * 根据业务名业务名查找所有业务下的资源，包含所有历史版本
     *
     * @param business
     * @return
     */
    public List<DDResource> selectBy(String business) {
        // A null name is dropped by WhereClauseAndArgs.obtain, so the filter is business alone and
        // every version of every resource in it matches.
        return selectBy(business, (String) null);
    }

    /**
     * 根据业务名+资源名进行过滤查询，包含所有历史版本
     *
     * @param business
     * @param name
     * @return
     */
    public List<DDResource> selectBy(String business, String name) {
        // A null version drops that filter, leaving business and name.
        return selectBy(business, name, null);
    }

    /**
     * Returns the first row the query yields, or null for no match or a failed query; no ordering
     * is requested, so when several versions match, any one may come back.
     */
    public DDResource selectOneBy(String business, String name, String version) {
        List<DDResource> resources = selectBy(business, name, version);
        if (CollectionUtils.isEmpty(resources)) {
            return null;
        }

        return resources.get(0);
    }

    /**
     * Looks up by business and md5; the first row wins, and null means no row or a failed query.
     */
    public DDResource selectOneBy(String business, String md5) {
        Map<String, Object> params = new HashMap<>();
        params.put("business", business);
        params.put("md5", md5);

        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);
        List<DDResource> resources = dbQuery(whereClauseAndArgs.clause, whereClauseAndArgs.args);

        if (CollectionUtils.isEmpty(resources)) {
            return null;
        }

        return resources.get(0);
    }

    /**
     * 根据业务名+资源名+指定版本查询
     *
     * @param business
     * @param name
     * @param version
     * @return
     */
    public List<DDResource> selectBy(String business, String name, String version) {
        // Any null argument removes its column from the filter, so one call serves business only,
        // business plus name, or all three.
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(business, name, version);
        return dbQuery(whereClauseAndArgs.clause, whereClauseAndArgs.args);
    }

    /**
     * 根据业务名+资源名+是否最新查询
     *
     * @param business
     * @param name
     * @param isNewest 为空时表示不按照isNewest字段查找
     * @return
     */
    public List<DDResource> selectBy(String business, String name, Integer isNewest, Integer deleteState) {
        // The single name goes into a set so the four-filter query can be reused; it becomes name
        // IN (?) with one argument, and a null isNewest or deleteState adds no condition.
        Set<String> names = new HashSet<>();
        names.add(name);
        return selectBy(business, isNewest, deleteState, names);
    }

    /**
     * 根据业务名+模式列表+资源名列表查询
     *
     * @param business
     * @param modes
     * @param names
     * @return
     */
    public List<DDResource> selectBy(String business, Set<Integer> modes, Set<String> names) {
        // Each set becomes an IN list, e.g. modes {1, 2} gives mode IN (?,?) with args "1" and
        // "2"; an empty or null set, like a null business, adds no condition.
        Map<String, Object> params = new HashMap<>();

        params.put("business", business);
        params.put("mode", modes);
        params.put("name", names);
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);

        return dbQuery(whereClauseAndArgs.clause, whereClauseAndArgs.args);
    }

    /**
     * 根据业务名+是否删除+是否最新+资源名列表查询
     *
     * @param business
     * @param isNewest
     * @param deleteState
     * @param names
     * @return
     */
    public List<DDResource> selectBy(String business, Integer isNewest, Integer deleteState, Set<String> names) {
        // Nulls and empty sets drop out, so passing only business and isNewest 1 yields the newest
        // rows of every name in that business.
        Map<String, Object> params = new HashMap<>();

        params.put("business", business);
        params.put("isNewest", isNewest);
        params.put("deleteState", deleteState);
        params.put("name", names);
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);

        return dbQuery(whereClauseAndArgs.clause, whereClauseAndArgs.args);
    }

    /**
     * 根据是否删除状态查询
     *
     * @param deleteState
     * @return
     */
    public List<DDResource> selectByDeleteState(Integer deleteState) {
        // With a null deleteState the map holds only a null value, obtain returns an empty clause,
        // and the query returns every row.
        Map<String, Object> params = new HashMap<>();
        params.put("deleteState", deleteState);

        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);
        return dbQuery(whereClauseAndArgs.clause, whereClauseAndArgs.args);
    }

    /**
     * 存储一个新的资源
     *
     * @param resource
     */
    public void update(DDResource resource) {
        // Business, name and version together locate the row written below, so a resource missing
        // any of them is ignored.
        if (!isResourceValid(resource)) {
            return;
        }

        ContentValues values = resource2ContentValues(resource);
        // Clears the newest flag on rows of the same business and name before writing this one, so
        // the flag moves to this version.
        if (resource.getIsNewest() == 1) {
            // 把以前最新的更新为非最新
            List<DDResource> oldResources = selectBy(resource.getBusiness(), resource.getName(), Integer.valueOf(1), null);
            // The existence check matters because dbUpdate inserts on a miss, and the partial
            // oldValues would otherwise create a row holding only isNewest = 0.
            if (oldResources != null && oldResources.size() > 0) {
                // The Integer argument selects the business-name-isNewest overload, giving
                // business, name and isNewest = 1 as the filter.
                WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(resource.getBusiness(), resource.getName(), Integer.valueOf(1));
                ContentValues oldValues = new ContentValues();
                oldValues.put("isNewest", Integer.valueOf(0));
                dbUpdate(oldValues, whereClauseAndArgs.clause, whereClauseAndArgs.args);
            }
        }

        // Matching on business, name and version overwrites the row for this version, or inserts
        // the full values if there is none.
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(resource.getBusiness(), resource.getName(), resource.getVersion());
        dbUpdate(values, whereClauseAndArgs.clause, whereClauseAndArgs.args);
    }

    /**
     * Changes columnName from oldValue to newValue for the listed names of one business, or for
     * the whole business when names is null or empty. A null oldValue drops that condition, so
     * every row matching the rest is changed.
     */
    public void update(String business, Set<String> names, String columnName, Integer oldValue, Integer newValue) {
        if (names != null && !names.isEmpty()) {
            // ContentValues with equal content are equal keys, so identity keeps one entry per name
            Map<ContentValues, WhereClauseAndArgs> pairWhereClauseAndArgs = new IdentityHashMap<>();
            // Each name gets its own filter, e.g. business b, name n and columnName deleteState
            // with oldValue 0 give three placeholders bound to "b", "n" and "0".
            for (String name : names) {
                Map<String, Object> params = new HashMap<>();
                params.put("business", business);
                params.put("name", name);
                params.put(columnName, oldValue);
                WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);

                ContentValues values = new ContentValues();
                values.put(columnName, newValue);
                pairWhereClauseAndArgs.put(values, whereClauseAndArgs);
            }

            // All per-name updates share one transaction in dbUpdateBatch.
            dbUpdateBatch(pairWhereClauseAndArgs);

        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("business", business);
            params.put(columnName, oldValue);
            WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);

            ContentValues values = new ContentValues();
            values.put(columnName, newValue);
            // Querying first avoids the insert-on-miss path of dbUpdate, which here would add a
            // row holding only columnName.
            if (!CollectionUtils.isEmpty(dbQuery(whereClauseAndArgs.clause, whereClauseAndArgs.args))) {
                dbUpdate(values, whereClauseAndArgs.clause, whereClauseAndArgs.args);
            }
        }
    }

    /**
     * Works like the name-based update, but each ResourceIdVersion narrows the filter to one name
     * and one version; a null or empty list does nothing.
     */
    public void update(String business, List<ResourceIdVersion> idAndVersions, String columnName, Integer oldValue, Integer newValue) {
        if (CollectionUtils.isEmpty(idAndVersions)) {
            return;
        }

        // ContentValues with equal content are equal keys, so identity keeps one entry per resource
        Map<ContentValues, WhereClauseAndArgs> pairWhereClauseAndArgs = new IdentityHashMap<>();
        for (ResourceIdVersion idAndVersion : idAndVersions) {

            Map<String, Object> params = new HashMap<>();
            params.put("business", business);
            // The id field is matched against the name column.
            params.put("name", idAndVersion.id);
            params.put("version", idAndVersion.version);
            params.put(columnName, oldValue);
            WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);

            ContentValues values = new ContentValues();
            values.put(columnName, newValue);
            pairWhereClauseAndArgs.put(values, whereClauseAndArgs);
        }

        dbUpdateBatch(pairWhereClauseAndArgs);
    }

    /**
     * 删除所有指定id的资源
     *
     * @param id
     * @return
     */
    public int deleteById(int id) {
        // Non-positive ids return 0 without opening the database.
        if (id <= 0) {
            return 0;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("_id", id);
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.obtain(params);
        return dbDelete(whereClauseAndArgs.clause, whereClauseAndArgs.args);
    }

    /**
     * 解析成输出格式
     *
     * @param cursor
     * @return
     */
    private static List<DDResource> transformToDDResources(Cursor cursor) {
        // A null cursor yields null rather than an empty list.
        if (cursor == null) {
            return null;
        }

        List<DDResource> resources = new ArrayList<>();
        while (cursor.moveToNext()) {
            DDResource.Builder builder = new DDResource.Builder();
            // Columns are looked up by name on every row, so their order in the table does not
            // matter; _id and updateTime are not read back, and isFromNet is fixed to false for
            // rows from storage.
            DDResource resource = builder.business(cursor.getString(cursor.getColumnIndex("business")))
                    .name(cursor.getString(cursor.getColumnIndex("name")))
                    .version(cursor.getString(cursor.getColumnIndex("version")))
                    .md5(cursor.getString(cursor.getColumnIndex("md5")))
                    .tags(cursor.getString(cursor.getColumnIndex("tags")))
                    .url(cursor.getString(cursor.getColumnIndex("url")))
                    .localPath(cursor.getString(cursor.getColumnIndex("localPath")))
                    .mode(cursor.getInt(cursor.getColumnIndex("mode")))
                    .isNewest(cursor.getInt(cursor.getColumnIndex("isNewest")))
                    .deleteState(cursor.getInt(cursor.getColumnIndex("deleteState")))
                    .isFromNet(false)
                    .build();
            resources.add(resource);
        }

        return resources;
    }

    private static boolean isResourceValid(DDResource resource) {
        if (resource == null ||
                TextUtils.isEmpty(resource.getBusiness()) ||
                TextUtils.isEmpty(resource.getName()) ||
                TextUtils.isEmpty(resource.getVersion())) {
            return false;
        }

        return true;
    }

    /**
     * Maps every DDResource field to its column; the result is the full row that update inserts or
     * overwrites.
     */
    private static ContentValues resource2ContentValues(DDResource resource) {
        if (resource == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("name", resource.getName());
        values.put("business", resource.getBusiness());
        values.put("version", resource.getVersion());
        values.put("md5", resource.getMd5());
        values.put("tags", resource.getTags());
        values.put("url", resource.getUrl());
        values.put("localPath", resource.getLocalPath());
        // updateTime is stamped with the current clock on each conversion, so every write through
        // update refreshes it.
        values.put("updateTime", Long.valueOf(System.currentTimeMillis()));
        values.put("mode", Integer.valueOf(resource.getMode()));
        values.put("isNewest", Integer.valueOf(resource.getIsNewest()));
        values.put("deleteState", Integer.valueOf(resource.getDeleteState()));

        return values;
    }

    /**
     * Joins the columns with AND, each compared to a placeholder, e.g. ("business", "name") gives
     * "business = ? AND name = ?"; no columns gives an empty string.
     */
    private static String buildWhereClause(String... columns) {
        StringBuilder whereClauseBuilder = new StringBuilder();

        for (String column : columns) {
            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            whereClauseBuilder.append(column).append(" = ?");
        }

        return whereClauseBuilder.toString();
    }

    /**
     * Pairs a where clause with its positional arguments; the clause's placeholders and the args
     * array are built in the same pass, so their order matches.
     */
    static class WhereClauseAndArgs {
        String clause;
        String[] args;

        WhereClauseAndArgs(String clause, String[] args) {
            this.clause = clause;
            this.args = args;
        }

        static WhereClauseAndArgs obtain(String business, Integer isNewest) {
            return obtain(business, null, null, isNewest);
        }

        static WhereClauseAndArgs obtain(String business, String name, Integer isNewest) {
            return obtain(business, name, null, isNewest);
        }

        static WhereClauseAndArgs obtain(String business, String name, String version) {
            return obtain(business, name, version, null);
        }

        /**
         * All four columns go into the map, and the null ones are dropped later by obtain(Map).
         */
        static WhereClauseAndArgs obtain(String business, String name, String version, Integer isNewest) {
            Map<String, Object> params = new HashMap<>();

            params.put("business", business);
            params.put("name", name);
            params.put("version", version);
            params.put("isNewest", isNewest);

            return obtain(params);
        }

        /**
         * A null or empty map returns null, while a map whose values are all null or empty
         * collections returns an empty clause with no args.
         */
        static WhereClauseAndArgs obtain(Map<String, Object> params) {
            if (params == null || params.isEmpty()) {
                return null;
            }

            StringBuilder whereClauseBuilder = new StringBuilder();
            List<String> whereArgList = new ArrayList<>();

            // The HashMap decides the order of conditions, but clause text and args are appended
            // in the same iteration, so placeholder i binds arg i.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                if (value == null) {
                    continue;
                }

                if (value instanceof Collection) {

                    Collection collectionValue = ((Collection) value);
                    if (collectionValue.size() <= 0) {
                        continue;
                    }

                    // The size check above guarantees the first next() succeeds; the first
                    // placeholder is written before the loop so commas fall only between items.
                    Iterator iterator = collectionValue.iterator();
                    StringBuilder sb = new StringBuilder();
                    sb.append(" IN (")
                            .append("?");

                    // Every element is bound as its toString text, e.g. a mode set {1, 3} gives
                    // mode IN (?,?) with args "1" and "3".
                    whereArgList.add(iterator.next().toString());
                    while (iterator.hasNext()) {
                        sb.append(",")
                                .append("?");
                        whereArgList.add(iterator.next().toString());
                    }
                    sb.append(")");

                    appendWhereClause(whereClauseBuilder, param.getKey(), sb.toString());

                } else {
                    appendWhereClause(whereClauseBuilder, param.getKey(), " = ?");
                    // Scalars are bound as text too, so isNewest 1 binds as "1".
                    whereArgList.add(value.toString());
                }
            }

            // Sizing the array exactly lets toArray fill it in place.
            String[] whereArgs = new String[whereArgList.size()];

            return new WhereClauseAndArgs(whereClauseBuilder.toString(),
                    whereArgList.toArray(whereArgs));
        }

        /**
         * Puts AND before every condition but the first.
         */
        private static void appendWhereClause(StringBuilder whereClauseBuilder, String column, String condition) {
            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }
            whereClauseBuilder.append(column).append(condition);
        }

    }
}
