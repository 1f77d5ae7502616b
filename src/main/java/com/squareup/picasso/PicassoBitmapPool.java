/*
 * Gives callers a public facade over a bitmap pool that may be null. With no pool, each call does
 * nothing or returns a default: 0 for max size, false from put, and null from get and getDirty.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class PicassoBitmapPool {
    private BitmapPool mBitmapPool;

    PicassoBitmapPool(BitmapPool bitmapPool) {
        mBitmapPool = bitmapPool;
    }

    public int getMaxSize() {
        if (mBitmapPool != null) {
            // The cast narrows whatever size the pool reports to an int.
            return (int) mBitmapPool.getMaxSize();
        }
        return 0;
    }

    public void setSizeMultiplier(float sizeMultiplier) {
        if (mBitmapPool != null) {
            mBitmapPool.setSizeMultiplier(sizeMultiplier);
        }
    }

    public boolean put(Bitmap bitmap) {
        if (mBitmapPool != null) {
            // Glide 4's put takes every bitmap (it recycles one that doesn't fit).
            mBitmapPool.put(bitmap);
            // true only means the pool received the bitmap; the caller hands it over and should
            // not use it afterwards.
            return true;
        }
        return false;
    }

    public Bitmap get(int width, int height, Bitmap.Config config) {
        if (mBitmapPool != null) {
            return mBitmapPool.get(width, height, config);
        }
        return null;
    }

    /**
     * Unlike get, the bitmap may still hold old pixels, so the caller must overwrite all of them.
     */
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        if (mBitmapPool != null) {
            return mBitmapPool.getDirty(width, height, config);
        }
        return null;
    }

    public void clearMemory() {
        if (mBitmapPool != null) {
            mBitmapPool.clearMemory();
        }
    }

    /**
     * level is forwarded unchanged, for example an Android trim-memory level from onTrimMemory.
     */
    public void trimMemory(int level) {
        if (mBitmapPool != null) {
            mBitmapPool.trimMemory(level);
        }
    }
}
