/*
 * Makes a blurred background bitmap for a media item on a worker thread and delivers it to a
 * callback on the main thread. A persisted "enableBlur" preference gates the work. getBlur rereads
 * it on each call, and any failure in the worker turns it off for later calls. Only video-type
 * items get a thumbnail, which is then blurred, with RSBlur as a fallback path.
 */
package com.dianping.horaitv.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.FastBlur;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.horaitv.view.player.SurfaceMediaPlayer;

import java.io.File;

public class Utils {
    /**
     * Holds the "enableBlur" preference as read by the last getBlur call; it starts as true.
     */
    public static boolean enableBlurBg = true;

    /**
     * Returns false for every file and view.
     */
    public static boolean needBlurBg(File imageFile, final ImageView imageView) {
        return false;
    }

    /**
     * 在后台线程中截取视频缩略图并做模糊处理，完成后在主线程回调
     */
    public static void getBlur(final MediaInfo mediaInfo, final ValueCallback<Bitmap> callback) {
        try {
            // Reread on every call, so a false value stored by an earlier failed run stops all
            // later blurs until the preference is set back to true.
            enableBlurBg = SpUtil.getBoolean(TvApplication.instance(), "enableBlur", true);

            if (!enableBlurBg) {
                return;
            }

            if (mediaInfo == null) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap original  = null;
                        // Only type 1 media produce a bitmap; for any other type original stays
                        // null and the callback is never invoked.
                        if (mediaInfo.getType() == 1) {
                            Context context = TvApplication.instance();
                            // Thumbnail and blur run only on API 18 and above, matching RSBlur's
                            // TargetApi(18).
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfo.getPath(), MediaStore.Video.Thumbnails
                                        .MINI_KIND);
                                try {
                                    original = FastBlur.blur(bitmap, 15, true);
                                } catch (NoClassDefFoundError ncdfe) {
                                    original = RSBlur.blur(context, bitmap, 15);
                                } catch (RuntimeException rte) {
                                    original = FastBlur.blur(bitmap, 15, true);
                                }
                            }
                        }
                        final Bitmap finalOriginal = original;
                        // Posting to the main looper lets the callback touch views. It runs only
                        // with a non-null bitmap, so callers get no call at all when nothing was
                        // produced.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalOriginal != null) {
                                    callback.onReceiveValue(finalOriginal);
                                }

                            }
                        });


                    } catch (Throwable t) {
                        // Any Throwable, OutOfMemoryError included, is logged, a GC is requested
                        // and blurring is switched off persistently.
                        t.printStackTrace();
                        TVNovaLogUtil.e(SurfaceMediaPlayer.class, t.getMessage());
                        System.gc();
                        SpUtil.putBoolean(TvApplication.instance(), "enableBlur", false);
                    }


                }
            }).start();
        } catch (Throwable t) {
            // Covers failures while reading the preference or starting the thread; no callback
            // follows.
            t.printStackTrace();
        }


    }


}
