/*
 * Media-loop page. The constructor inflates the layout and starts loading the image with Glide,
 * while a main-thread timer tied to window attachment calls onComplete once displayTime has
 * passed.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dianping.horaitv.R;
import com.dianping.horaitv.impl.OnMediaStateListener;
import com.dianping.horaitv.model.MediaInfo;

import java.io.File;

/**
 * An image page of the media loop: shows the image (the local file when it exists, else the url)
 * and reports onComplete a display time after it is attached. Without media it is an empty page.
 */
public class ImagePlayView extends FrameLayout {

    /**
     * Default display time in milliseconds, used by the three-argument constructor.
     */
    public static final int interval = 5 * 1000;

    private final MediaInfo mediaInfo;
    private final OnMediaStateListener onMediaStateListener;
    private final int displayTime;
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onAttachedToWindow and removed on detach. It fires even when mediaInfo is null, so
     * an empty page still completes.
     */
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            if (onMediaStateListener != null) {
                onMediaStateListener.onComplete();
            }
        }
    };

    public ImagePlayView(@NonNull Context context, MediaInfo mediaInfo, OnMediaStateListener onMediaStateListener) {
        this(context, mediaInfo, onMediaStateListener, interval);
    }

    public ImagePlayView(@NonNull Context context, MediaInfo mediaInfo, OnMediaStateListener onMediaStateListener, int displayTime) {
        super(context);
        this.mediaInfo = mediaInfo;
        this.onMediaStateListener = onMediaStateListener;
        this.displayTime = displayTime;
        inflate(context, R.layout.fragment_image, this);
        imageView = findViewById(R.id.imageView);
        loadImage();
    }

    private void loadImage() {
        if (mediaInfo == null) {
            return;
        }
        String source = mediaInfo.getPath();
        // The local path is used only when the file exists at this moment; otherwise the url is
        // used, and when both are empty nothing is loaded.
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            source = mediaInfo.getUrl();
        }
        if (!TextUtils.isEmpty(source)) {
            // error shows the placeholder icon when the load fails.
            Glide.with(getContext()).load(source).fitCenter().error(R.drawable.icon_img_normal).into(imageView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps only one pending callback, and each attach restarts the full wait.
        // For example, a page detached after 3 s and then reattached waits another 5 s.
        handler.removeCallbacks(complete);
        handler.postDelayed(complete, displayTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer so that a removed page never reports onComplete.
        handler.removeCallbacks(complete);
    }
}
