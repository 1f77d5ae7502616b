/*
 * Lazily caches a clip and its description, each behind its own dirty flag. A getter calls its
 * callback only while its flag is set, stores the result and clears the flag. invalid() sets both
 * flags so the next reads fetch again; deleteCache changes stored values but leaves the flags as
 * they are.
 */
package com.meituan.android.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;

class ClipboardCache {
    private ClipData cachedContent;
    private ClipDescription cachedDesc;
    /**
     * Both flags start dirty, so the first read of each goes to its callback.
     */
    private boolean isContentDirty = true;
    private boolean isDescDirty = true;

    ClipboardCache() {}

    /**
     * delete the cached content; without deleteDesc it is replaced by an empty plain-text clip
     * @param realPackageName who delete it
     * @param deleteDesc should delete desc
     */
    void deleteCache(String realPackageName, boolean deleteDesc) {
        if (deleteDesc) {
            cachedContent = null;
            cachedDesc = null;
        } else {
            // The cached description is kept, so a clean description read still returns the old
            // one.
            cachedContent = ClipData.newPlainText(realPackageName, "");
        }
    }

    public ClipData getCachedContent(ContentDirtyCallback callback) {
        if (isContentDirty) {
            // A null result is also stored and clears the flag, so later reads return null until
            // invalid() runs.
            ClipData content = callback.whenDirty();
            updateContent(content);
            return content;
        } else {
            return cachedContent;
        }
    }

    private void updateContent(ClipData content) {
        this.cachedContent = content;
        isContentDirty = false;
    }

    public ClipDescription getCachedDesc(DescDirtyCallback callback) {
        if (isDescDirty) {
            ClipDescription desc = callback.whenDirty();
            updateDesc(desc);
            return desc;
        } else {
            return cachedDesc;
        }
    }

    private void updateDesc(ClipDescription desc) {
        this.cachedDesc = desc;
        isDescDirty = false;
    }

    public void invalid() {
        this.isContentDirty = true;
        this.isDescDirty = true;
    }

    public interface ContentDirtyCallback {
        ClipData whenDirty();
    }

    public interface DescDirtyCallback {
        ClipDescription whenDirty();
    }
}
