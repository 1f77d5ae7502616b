/*
 * Contract that follows android.content.ContentResolver: MIME lookup, queries, opening streams and
 * descriptors, insert, update and delete, provider calls, observers and persistable grants.
 * Overloads match the platform's, for example query with or without a CancellationSignal, so
 * callers pick the same form they would use on ContentResolver.
 */
package com.meituan.android.privacy.interfaces;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Guarded ContentResolver as the privacy layer hands it out (DefContentResolver is its default).
 */
public interface MtContentResolver {

    /**
     * Returns the MIME type the provider reports, or null when it is unknown.
     */
    String getType(@NonNull Uri uri);

    String[] getStreamTypes(@NonNull Uri uri, @NonNull String mimeTypeFilter);

    /**
     * The returned Cursor may be null and must be closed by the caller.
     */
    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder);

    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal);

    /**
     * The Bundle form carries selection, sort order and paging through ContentResolver QUERY_ARG_
     * keys instead of separate strings.
     */
    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal);

    InputStream openInputStream(@NonNull Uri uri) throws FileNotFoundException;

    OutputStream openOutputStream(@NonNull Uri uri) throws FileNotFoundException;

    /**
     * mode is a platform mode string, e.g. "w" to write or "wa" to append.
     */
    OutputStream openOutputStream(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException;

    ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException;

    /**
     * The signal lets a slow open be cancelled; the returned descriptor must be closed by the
     * caller.
     */
    ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException;

    AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException;

    AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException;

    /**
     * Asks the provider for the data converted to mimeType; opts carries provider-specific
     * options.
     */
    AssetFileDescriptor openTypedAssetFileDescriptor(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts) throws FileNotFoundException;

    AssetFileDescriptor openTypedAssetFileDescriptor(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException;

    Uri insert(@NonNull Uri url, @Nullable ContentValues values);

    /**
     * Returns the number of rows deleted; ? placeholders in where are filled from selectionArgs in
     * order.
     */
    int delete(@NonNull Uri url, @Nullable String where, @Nullable String[] selectionArgs);

    int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String where, @Nullable String[] selectionArgs);

    /**
     * Invokes a provider-defined method, addressed by Uri here and by authority string in the next
     * overload; the provider defines the result Bundle.
     */
    Bundle call(@NonNull Uri uri, @NonNull String method, @Nullable String arg, @Nullable Bundle extras);

    Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras);

    /**
     * The client keeps a hold on the provider; the caller must close it when done.
     */
    ContentProviderClient acquireContentProviderClient(@NonNull Uri uri);

    ContentProviderClient acquireContentProviderClient(@NonNull String name);

    /**
     * notifyForDescendants true also reports changes under uri's child paths; pair each
     * registration with unregisterContentObserver.
     */
    void registerContentObserver(@NonNull Uri uri, boolean notifyForDescendants, @NonNull ContentObserver observer);

    void unregisterContentObserver(@NonNull ContentObserver observer);

    void notifyChange(@NonNull Uri url, @Nullable ContentObserver observer);

    void notifyChange(@NonNull Uri url, @Nullable ContentObserver observer, boolean syncToNetwork);

    /**
     * The int flags replace the boolean syncToNetwork of the overload above and take
     * ContentResolver NOTIFY_ bits.
     */
    void notifyChange(@NonNull Uri uri, @Nullable ContentObserver observer, int flags);

    /**
     * Works only on a Uri received with FLAG_GRANT_PERSISTABLE_URI_PERMISSION; modeFlags selects
     * the read and/or write grant.
     */
    void takePersistableUriPermission(@NonNull Uri uri, int modeFlags);
}
