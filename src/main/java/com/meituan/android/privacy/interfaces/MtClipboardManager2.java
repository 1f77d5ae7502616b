/*
 * All eight methods take the business key who first, followed by the platform ClipboardManager
 * arguments.
 */
package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.content.ClipDescription;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The clipboard shared by several businesses: each call names its business key ("who").
 */
public interface MtClipboardManager2 {

    void setPrimaryClip(String who, @NonNull ClipData clip);

    void clearPrimaryClip(String who);

    @Nullable
    ClipData getPrimaryClip(String who);

    /**
     * Lets a caller inspect the clip's MIME types without reading its contents.
     */
    @Nullable
    ClipDescription getPrimaryClipDescription(String who);

    boolean hasPrimaryClip(String who);

    CharSequence getText(String who);

    void setText(String who, CharSequence text);

    boolean hasText(String who);
}
