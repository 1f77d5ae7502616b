/*
 * Wraps the application's ContentResolver behind the MtContentResolver interface and passes each
 * query, stream, descriptor, provider-call and observer operation through unchanged. The resolver
 * is fetched once in the constructor and is the only state; it stays null when no Context is
 * given. Every method checks that field first. Value-returning calls then yield null, or 0 for row
 * counts, and void calls do nothing, so callers must read those results as possibly meaning "no
 * resolver" rather than a provider answer. No SDK level is checked at runtime; the @RequiresApi
 * annotations leave version checks to callers.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtContentResolver;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefContentResolver implements MtContentResolver {

    /**
     * Set at most once, in the constructor, and never reassigned, so a null here lasts for the
     * object's whole lifetime.
     */
    private ContentResolver resolver;

    
    public DefContentResolver(Context context, String appKey) {
        // A null context leaves resolver null instead of throwing, which turns every later call
        // into the fallback path.
        if (null == context) {
            return;
        }

        
        this.resolver = context.getContentResolver();
    }

    
    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // A null result is ambiguous: the provider itself may also return null for a URI whose
        // type it does not know.
        return this.resolver == null
                ? null
                : this.resolver.getType(uri);
    }

    
    @Override
    @Nullable
    public String[] getStreamTypes(@NonNull Uri uri, @NonNull String mimeTypeFilter) {
        return this.resolver == null
                ? null
                : this.resolver.getStreamTypes(uri, mimeTypeFilter);
    }

    
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // With no resolver the caller gets null, the same as when the platform query fails; any
        // Cursor returned belongs to the caller and must be closed.
        return this.resolver == null
                ? null
                : this.resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        return this.resolver == null
                ? null
                : this.resolver.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    
    @Override
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        // The Bundle-based query exists only from API 26 (O), and nothing here checks the level,
        // so callers must ensure SDK >= 26 before calling.
        return this.resolver == null
                ? null
                : this.resolver.query(uri, projection, queryArgs, cancellationSignal);
    }

    
    @Override
    @Nullable
    public InputStream openInputStream(@NonNull Uri uri) throws FileNotFoundException {
        // Any returned stream belongs to the caller and must be closed; only the null resolver is
        // guarded, so FileNotFoundException from the provider still propagates.
        return this.resolver == null
                ? null
                : this.resolver.openInputStream(uri);
    }

    
    @Override
    @Nullable
    public OutputStream openOutputStream(@NonNull Uri uri) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openOutputStream(uri);
    }

    
    @Override
    @Nullable
    public OutputStream openOutputStream(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // The mode string, for example "w" or "wa", is passed straight through; with no resolver
        // null comes back before the mode is ever looked at.
        return this.resolver == null
                ? null
                : this.resolver.openOutputStream(uri, mode);
    }

    
    @Override
    @Nullable
    public ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openFileDescriptor(uri, mode);
    }

    
    @Override
    @Nullable
    public ParcelFileDescriptor openFileDescriptor(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openFileDescriptor(uri, mode, cancellationSignal);
    }

    
    @Override
    @Nullable
    public AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openAssetFileDescriptor(uri, mode);
    }

    
    @Override
    @Nullable
    public AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openAssetFileDescriptor(uri, mode, cancellationSignal);
    }

    
    @Override
    @Nullable
    public AssetFileDescriptor openTypedAssetFileDescriptor(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openTypedAssetFileDescriptor(uri, mimeType, opts);
    }

    
    @Override
    @Nullable
    public AssetFileDescriptor openTypedAssetFileDescriptor(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        return this.resolver == null
                ? null
                : this.resolver.openTypedAssetFileDescriptor(uri, mimeType, opts, cancellationSignal);
    }

    
    @Override
    @Nullable
    public Uri insert(@NonNull Uri url, @Nullable ContentValues values) {
        // Null means either no resolver or a failed insert, so callers cannot tell the two apart
        // from the result.
        return this.resolver == null
                ? null
                : this.resolver.insert(url, values);
    }

    
    @Override
    public int delete(@NonNull Uri url, @Nullable String where, @Nullable String[] selectionArgs) {
        // Returning 0 makes a missing resolver look like a delete that matched no rows:
        // delete(uri, "id=?", {"5"}) reports 0 in both cases.
        return this.resolver == null
                ? 0
                : this.resolver.delete(url, where, selectionArgs);
    }

    
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String where, @Nullable String[] selectionArgs) {
        // Same 0 fallback as delete: a missing resolver reads as zero rows updated.
        return this.resolver == null
                ? 0
                : this.resolver.update(uri, values, where, selectionArgs);
    }

    
    @Override
    @Nullable
    public Bundle call(@NonNull Uri uri, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        return this.resolver == null
                ? null
                : this.resolver.call(uri, method, arg, extras);
    }

    
    @Override
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // The authority-string overload exists only from API 29 (Q), and there is no runtime check
        // here, so callers must guard the SDK level.
        return this.resolver == null
                ? null
                : this.resolver.call(authority, method, arg, extras);
    }

    
    @Override
    @Nullable
    public ContentProviderClient acquireContentProviderClient(@NonNull Uri uri) {
        // A returned client holds a provider reference that the caller must release; null covers
        // both a missing resolver and a URI with no matching provider.
        return this.resolver == null
                ? null
                : this.resolver.acquireContentProviderClient(uri);
    }

    
    @Override
    @Nullable
    public ContentProviderClient acquireContentProviderClient(@NonNull String name) {
        return this.resolver == null
                ? null
                : this.resolver.acquireContentProviderClient(name);
    }

    
    @Override
    public void registerContentObserver(@NonNull Uri uri, boolean notifyForDescendants, @NonNull ContentObserver observer) {
        // Without a resolver the observer is silently not registered, so it never receives
        // onChange, and the matching unregister below is also a no-op.
        if (this.resolver != null) {
            this.resolver.registerContentObserver(uri, notifyForDescendants, observer);
        }
    }

    
    @Override
    public void unregisterContentObserver(@NonNull ContentObserver observer) {
        if (this.resolver != null) {
            this.resolver.unregisterContentObserver(observer);
        }
    }

    
    @Override
    public void notifyChange(@NonNull Uri url, @Nullable ContentObserver observer) {
        if (this.resolver != null) {
            this.resolver.notifyChange(url, observer);
        }
    }

    
    @Override
    public void notifyChange(@NonNull Uri url, @Nullable ContentObserver observer, boolean syncToNetwork) {
        if (this.resolver != null) {
            this.resolver.notifyChange(url, observer, syncToNetwork);
        }
    }

    
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void notifyChange(@NonNull Uri uri, @Nullable ContentObserver observer, int flags) {
        // The int-flags overload needs API 24 (N) and, like the other annotated methods, relies on
        // the caller to check the level.
        if (this.resolver != null) {
            this.resolver.notifyChange(uri, observer, flags);
        }
    }

    
    @Override
    public void takePersistableUriPermission(@NonNull Uri uri, int modeFlags) {
        // Without a resolver no permission is persisted and no error is raised, so the caller gets
        // no sign that the grant was not kept.
        if (this.resolver != null) {
            this.resolver.takePersistableUriPermission(uri, modeFlags);
        }
    }
}
