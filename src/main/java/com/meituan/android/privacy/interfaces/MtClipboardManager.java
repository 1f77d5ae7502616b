package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The clipboard for one business key (given when the manager is created).
 */
public interface MtClipboardManager {

    void setPrimaryClip(@NonNull ClipData clip);

    @Nullable
    ClipData getPrimaryClip();

    boolean hasPrimaryClip();

    CharSequence getText();

    void setText(CharSequence text);
}
