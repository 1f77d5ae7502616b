/*
 * Implements MtClipboardManager2 by forwarding each call to the system ClipboardManager. The who
 * argument every method takes is accepted and ignored, so no caller is checked or refused.
 * Clearing the clip is the one call that branches, on the platform version. The optional callback
 * is attached once in the constructor and relays each primary-clip change.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IClipboardCallback;
import com.meituan.android.privacy.interfaces.MtClipboardManager2;

/**
 * Forwards each call unchanged to the system ClipboardManager; the business key is not checked.
 */
public class DefClipboardManager2 implements MtClipboardManager2 {

    /**
     * Obtained once in the constructor from the given context.
     */
    @NonNull
    private final ClipboardManager clipboardManager;

    public DefClipboardManager2(@NonNull Context context) {
        this(context, null);
    }

    /**
     * When callback is null, no clipboard listener is registered.
     */
    public DefClipboardManager2(@NonNull Context context, @Nullable final IClipboardCallback callback) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (callback != null) {
            // Relays the platform's primary-clip change notice to the caller's callback on the
            // thread the platform uses.
            clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    callback.onPrimaryClipChanged();
                }
            });
        }
    }

    /**
     * who is not read. The clip goes to the system unchanged.
     */
    @Override
    public void setPrimaryClip(String who, @NonNull ClipData clip) {
        clipboardManager.setPrimaryClip(clip);
    }

    @Override
    public void clearPrimaryClip(String who) {
        // clearPrimaryClip exists only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        } else {
            // Before API 28, the clip is overwritten with an empty plain-text clip with a null
            // label. hasPrimaryClip then still reports a clip, unlike after a real clear.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
        }
    }

    @Nullable
    @Override
    public ClipData getPrimaryClip(String who) {
        return clipboardManager.getPrimaryClip();
    }

    @Nullable
    @Override
    public ClipDescription getPrimaryClipDescription(String who) {
        // Reads the clip's description (MIME types and label) without returning the clip's
        // content.
        return clipboardManager.getPrimaryClipDescription();
    }

    @Override
    public boolean hasPrimaryClip(String who) {
        return clipboardManager.hasPrimaryClip();
    }

    @SuppressWarnings("deprecation")
    @Override
    public CharSequence getText(String who) {
        return clipboardManager.getText();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(String who, CharSequence text) {
        clipboardManager.setText(text);
    }

    /**
     * hasText is the deprecated platform check for a text clip, forwarded like the rest.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean hasText(String who) {
        return clipboardManager.hasText();
    }
}
