/*
 * Implements MtClipboardManager by passing each call straight to the system ClipboardManager, with
 * no privacy check and no change to arguments or results. When a callback is given, the
 * constructor attaches a platform listener that relays each primary-clip change to it.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IClipboardCallback;
import com.meituan.android.privacy.interfaces.MtClipboardManager;

/**
 * Forwards each call unchanged to the system ClipboardManager; the callback, when given, hears of
 * every change of the primary clip.
 */
public class DefClipboardManager implements MtClipboardManager {

    /**
     * Taken from the given context in the constructor. Every method delegates to it.
     */
    @NonNull
    private final ClipboardManager clipboardManager;

    /**
     * Builds the manager with no clipboard-change callback.
     */
    public DefClipboardManager(@NonNull Context context) {
        this(context, null);
    }

    public DefClipboardManager(@NonNull Context context, @Nullable final IClipboardCallback callback) {
        // The cast relies on the platform returning a ClipboardManager for CLIPBOARD_SERVICE.
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (callback != null) {
            // The anonymous listener captures callback, which is why that parameter is final. It
            // is registered on the system manager for as long as that manager keeps it.
            clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    callback.onPrimaryClipChanged();
                }
            });
        }
    }

    @Override
    public void setPrimaryClip(@NonNull ClipData clip) {
        clipboardManager.setPrimaryClip(clip);
    }

    @Nullable
    @Override
    public ClipData getPrimaryClip() {
        return clipboardManager.getPrimaryClip();
    }

    @Override
    public boolean hasPrimaryClip() {
        return clipboardManager.hasPrimaryClip();
    }

    /**
     * getText and setText are the deprecated plain-text clipboard calls. They are kept because
     * MtClipboardManager declares them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public CharSequence getText() {
        return clipboardManager.getText();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(CharSequence text) {
        clipboardManager.setText(text);
    }
}
