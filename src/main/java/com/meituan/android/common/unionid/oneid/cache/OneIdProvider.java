package com.meituan.android.common.unionid.oneid.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class OneIdProvider extends ContentProvider {
    private static final String TAG = "OneIdProvider";
    public static final int TYPE_QUERY_ONE_ID = 0;

    public static final int TYPE_SAVE_ONE_ID = 1;

    public static final int TYPE_QUERY_LOCAL_ID = 3;

    public static final int TYPE_SAVE_LOCAL_ID = 4;

    public static final int TYPE_QUERY_DPID = 5;

    public static final int TYPE_SAVE_DPID = 6;

    //scheme
    public static final String SCHEME = "content://";
    //authority
    public static final String AUTHORITY = ".OneIdProvider";

    /**
     * Set in onCreate and used to build the authority that the matcher recognises.
     */
    private String mThisPackageName = null;
    private Context mContext = null;


    /**
     * The matcher is static, so it is shared by every instance of the provider, and onCreate adds
     * its paths to it.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * @param pkgName package name of the app hosting the provider
     * @param type    see {@link #TYPE_QUERY_ONE_ID} etc.
     * @return Uri with given package name and type
     */
    public static final Uri getUri(String pkgName, int type) {
        String ext = "";
        switch (type) {
            case TYPE_QUERY_ONE_ID:
                ext = "/query";
                break;
            case TYPE_QUERY_LOCAL_ID:
                ext = "/query_local_id";
                break;
            case TYPE_SAVE_ONE_ID:
                ext = "/save";
                break;
            case TYPE_SAVE_LOCAL_ID:
                ext = "/save_local_id";
                break;
            // Any other code, the DPID constants included, adds no path and yields the bare
            // authority URI.
            default:
                break;
        }

        return Uri.parse(SCHEME + pkgName + AUTHORITY + ext);
    }

    @Override
    public boolean onCreate() {
        // The application context is what gets passed to OneIdSharePref on every read and write.
        mContext = getContext().getApplicationContext();
        mThisPackageName = getContext().getPackageName();

        // Create and initialize URI matcher.
        //to match request
        mUriMatcher.addURI(mThisPackageName + AUTHORITY, "query", TYPE_QUERY_ONE_ID);
        mUriMatcher.addURI(mThisPackageName + AUTHORITY, "save", TYPE_SAVE_ONE_ID);
        mUriMatcher.addURI(mThisPackageName + AUTHORITY, "query_local_id", TYPE_QUERY_LOCAL_ID);
        mUriMatcher.addURI(mThisPackageName + AUTHORITY, "save_local_id", TYPE_SAVE_LOCAL_ID);
        return true;
    }


    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        Cursor cursor = null;
        switch (mUriMatcher.match(uri)) {
            case TYPE_QUERY_ONE_ID:
                try {
                    String oinfo = OneIdSharePref.getInstance(mContext).getOneId();
                    // An empty or null value gives a null cursor instead of an empty one, so
                    // callers must check for null.
                    if (!TextUtils.isEmpty(oinfo)) {
                        cursor = createOneIdCursor(oinfo);
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "query oneId: ", e);
                }
                break;
            case TYPE_QUERY_LOCAL_ID:
                try {
                    String linfo = OneIdSharePref.getInstance(mContext).getLocalSimulatedOneid();
                    if (!TextUtils.isEmpty(linfo)) {
                        cursor = createLocalIdCursor(linfo);
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "query localId: ", e);
                }
                break;
            default:
                // Save URIs passed to query also land here and throw.
                throw new IllegalArgumentException("unknown URI " + uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Inserts are ignored and return null; saving goes through update with a save URI.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        int return_code = 0;
        switch (mUriMatcher.match(uri)) {
            case TYPE_SAVE_ONE_ID:
                // The value must sit under the key "oneid". A missing or empty value leaves
                // return_code at 0.
                String info = values.getAsString("oneid");
                if (!TextUtils.isEmpty(info)) {
                    try {
                        OneIdSharePref.getInstance(mContext).setOneId(info);
                        return_code = 1;
                    } catch (final Exception e) {
                        Log.e(TAG, "update oneId: ", e);
                    }
                }
                break;
            case TYPE_SAVE_LOCAL_ID:
                // Local ids are read from the key "localId", which is also the column name of the
                // query cursor.
                String s = values.getAsString("localId");
                if (!TextUtils.isEmpty(s)) {
                    try {
                        OneIdSharePref.getInstance(mContext).setLocalSimulatedOneid(s);
                        return_code = 1;
                    } catch (final Exception e) {
                        Log.e(TAG, "update localId: ", e);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return return_code;
    }

    private Cursor createOneIdCursor(String oneid) {
        // The column name matches the key update reads, so callers read the row by "oneid".
        String[] table = new String[]{"oneid"};
        MatrixCursor cursor = new MatrixCursor(table);
        cursor.addRow(new Object[]{oneid});
        return cursor;
    }

    private Cursor createLocalIdCursor(String localId) {
        String[] table = new String[]{"localId"};
        MatrixCursor cursor = new MatrixCursor(table);
        cursor.addRow(new Object[]{localId});
        return cursor;
    }

}
