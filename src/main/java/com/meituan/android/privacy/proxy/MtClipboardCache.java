package com.meituan.android.privacy.proxy;

import android.content.ClipData;
import android.content.ClipDescription;

import com.meituan.android.privacy.impl.LifeCycleMonitor;

/**
 * The last clip the app set or read, so that repeated reads don't go to the system clipboard. The
 * clipboard may change while the app is in the background, so the cache turns dirty each time the
 * app comes to the foreground, and the next read goes to the system again.
 */
class MtClipboardCache {

    interface ContentDirtyCallback {
        ClipData whenDirty();
    }

    interface DescDirtyCallback {
        ClipDescription whenDirty();
    }

    private static final MtClipboardCache sInstance = new MtClipboardCache();
    private boolean mDirty = true;
    private ClipData mClipData;
    private final LifeCycleMonitor.ForegroundChangeCallback mForegroundCallback = new LifeCycleMonitor.ForegroundChangeCallback() {
        @Override
        public void onChange(boolean isForeground) {
            if (isForeground) {
                synchronized (MtClipboardCache.this) {
                    mDirty = true;
                }
            }
        }
    };

    private MtClipboardCache() {
        LifeCycleMonitor.addForegroundChangeCallback(mForegroundCallback);
    }

    static MtClipboardCache getInstance() {
        return sInstance;
    }

    synchronized void setClipData(ClipData clip) {
        mClipData = clip;
        mDirty = false;
    }

    synchronized void setText(CharSequence text) {
        setClipData(ClipData.newPlainText(null, text));
    }

    synchronized void clear() {
        mClipData = null;
        mDirty = false;
    }

    synchronized ClipData getClipData(ContentDirtyCallback callback) {
        if (mDirty) {
            setClipData(callback.whenDirty());
        }
        return mClipData;
    }

    synchronized ClipDescription getClipDescription(DescDirtyCallback callback) {
        if (mDirty) {
            return callback.whenDirty();
        }
        return mClipData == null ? null : mClipData.getDescription();
    }

    synchronized CharSequence getText(ContentDirtyCallback callback) {
        ClipData clip = getClipData(callback);
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? "" : text;
    }
}
