/*
 * Static helpers for bitmaps and drawables: tinting, copying, decoding base64, loading network
 * images into an ImageView, and saving a bitmap as an AES-GCM-encrypted JPEG file. Network images
 * go through a static LRU cache that exists only between initBitMapCache and resetBitMapCache.
 * While the cache is null, getBitmap still loads images but caches nothing; the other helpers
 * share no state.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.widget.ImageView;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.xxtea.AESGCMEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapUtil {

    /**
     * The cast applies to maxMemory() before the divisions, so a limit at or above 2 GB wraps in
     * int. The cache measures each bitmap in kilobytes, so this is a kilobyte limit, e.g. 256 MB
     * gives 16,384 KB.
     */
    private static int mCacheSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 16;
    /**
     * Null until initBitMapCache runs, and null again after resetBitMapCache; every use checks for
     * null.
     */
    private static LruCache<String, Bitmap> mCache = null;

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        //判断参数是否为空
        if (null == bitmap) {  //为空则直接返回空
            return null;
        }

        // The result has the source's size and config, and the source bitmap is left untouched.
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        //创建一个相同尺寸的可变的位图区,用于绘制调色后的图片
        Canvas canvas = new Canvas(bitmapResult);
        Paint p = new Paint();
        // SRC_IN keeps the source's alpha and replaces its color, so an icon becomes a solid
        // silhouette in the given color.
        p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));//设置颜色过滤
        canvas.drawBitmap(bitmap, 0, 0, p); //在Canvas上绘制原图
        //返回新的modifyBitmap
        return bitmapResult;
    }

    /**
     * @see #tint(Drawable, ColorStateList)
     */
    public static Drawable tint(Drawable drawable, @ColorInt int color) {
        return tint(drawable, ColorStateList.valueOf(color));
    }

    public static Drawable tint(Drawable drawable, @ColorInt int color, PorterDuff.Mode tintMode) {
        return tint(drawable, ColorStateList.valueOf(color), tintMode);
    }

    public static Drawable tint(Drawable drawable, ColorStateList tintList) {
        return tint(drawable, tintList, null);
    }

    public static Drawable tint(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode) {
        if (drawable == null) {
            return null;
        }
        try {
            // Callers must use the returned drawable, because the tint is set on the wrapper,
            // which may differ from the argument.
            drawable = DrawableCompat.wrap(drawable);
            // A null mode leaves the drawable's current tint mode in place.
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
            DrawableCompat.setTintList(drawable, tintList);
        } catch (Throwable throwable) {
            return null;
        }
        return drawable;
    }

    public static Drawable getColorDrawable(int checked, int checkable, int unCheckable) {
        // State sets are matched in order: enabled and pressed gives checked, enabled gives
        // checkable, and the empty set matches every other state, such as disabled, giving
        // unCheckable.
        int[][] states = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_pressed}, {android.R.attr.state_enabled}, {}};
        int[] colors = new int[]{checked, checkable, unCheckable};
        return tint(new ColorDrawable(), new ColorStateList(states, colors));
    }

    public static Drawable copyDrawable(Drawable drawable) {
        if (drawable != null) {
            // A copy needs a constant state; a drawable without one returns null.
            Drawable.ConstantState constantState = drawable.getConstantState();
            if (constantState != null) {
                Drawable copiedDrawable = constantState.newDrawable();
                if (copiedDrawable != null) {
                    // mutate gives the copy its own state, so tint or alpha changes do not reach
                    // other drawables built from the same constant state.
                    return copiedDrawable.mutate();
                }
            }
        }
        return null;
    }

    public static void getBitmap(final String url, final WeakReference<ImageView> imageViewRef) {
        if (url == null || imageViewRef == null) return;
        // A cache hit is applied at once; if the view has been collected, nothing is set.
        if (mCache != null && mCache.get(url) != null) {
            if (imageViewRef.get() != null) {
                imageViewRef.get().setImageBitmap(mCache.get(url));
            }
            return;
        }

        NetworkHelper.instance().getBitmap(url, new IRequestListener<NetworkHelper.BitmapInfo>() {
            @Override
            public void onSuccess(String requestCode, @NonNull NetworkHelper.BitmapInfo bitmapInfo) {
                // The bitmap is cached only if the view still exists when the response arrives.
                if (imageViewRef.get() != null && bitmapInfo != null) {
                    imageViewRef.get().setImageBitmap(bitmapInfo.bitmap);
                    if (mCache != null && url != null && bitmapInfo.bitmap != null) {
                        mCache.put(url, bitmapInfo.bitmap);
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                // A failed load caches a 1x1 ALPHA_8 placeholder. Later calls for the same url
                // then hit the cache and show it without a new request, until it is evicted or the
                // cache is reset.
                if (mCache != null && url != null) {
                    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                    if (bitmap != null) {
                        mCache.put(url, bitmap);
                    }
                }
            }
        });
    }

    public static void initBitMapCache() {
        mCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in kilobytes to match mCacheSize, with a minimum of 1 so the 1-byte
                // placeholder still counts; a 100x100 ARGB_8888 bitmap is 40,000 bytes, or 39 KB.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static void resetBitMapCache() {
        if (mCache != null) {
            // Evicts before dropping the reference, so getBitmap stops caching until
            // initBitMapCache runs again.
            mCache.evictAll();
            mCache = null;
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bitmapArray;
        // Base64.decode throws IllegalArgumentException on malformed input, and a decoded payload
        // that is not an image makes decodeByteArray return null.
        bitmapArray = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    public static File bitmapToEncodeFile(Context context, Bitmap bitmap, String fileName, AESKeys aesKeys) {
        File file = null;
        try {
            File dirFile = null;
            try {
                // The directory is requested under the same name as the file, and the file is then
                // created inside it.
                dirFile = CIPStorageCenter.requestFilePath(context, fileName, null, CIPStorageConfig.CONFIG_NON_USER_CACHE);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                file = new File(dirFile, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (file == null) {
                return null;
            }
            // Any old file is replaced by a new empty one before writing.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            if (!file.exists()) {
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] bytes = stream.toByteArray();

            AESGCMEncryption aesgcmEncryption = new AESGCMEncryption();
            byte[] encodeBytes = null;
            try {
                // If encryption throws, encodeBytes stays null and the write below fails, so the
                // file is deleted and null is returned.
                encodeBytes = aesgcmEncryption.encryptAppMode(bytes, aesKeys.getEdk(), aesKeys.getDk());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(encodeBytes);
                fileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                if (file != null) {
                    file.delete();
                }
                return null;
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
        }
        return null;
    }
}
