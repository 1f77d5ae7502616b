/*
 * Shows a QR code and an optional title a fixed time after the view is attached. The constructors
 * store a MediaInfo and a listener, and initView takes the URL from that MediaInfo. showQrcode
 * only records a title and URL. On attach, a main-thread Handler schedules the runnable after
 * interval milliseconds; it sets the title, sizes and draws the QR bitmap, then calls onComplete.
 * Detaching cancels any pending run.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.impl.OnMediaStateListener;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.PrintUtils;

public class QrcodeView extends RelativeLayout {

    private ImageView qrCodeView;
    private TextView titleView;

    private Handler imageDelayDisplayHandler = new Handler(Looper.getMainLooper());

    private String title;
    private String url;

    protected MediaInfo mediaInfo;

    /**
     * Delay in milliseconds (3000) between attach and drawing the code.
     */
    public static final int interval = 3 * 1000;
    private OnMediaStateListener onMediaStateListener;

    /**
     * Runs after layout has had time to happen, so getWidth and getHeight give real sizes for the
     * bitmap.
     */
    private Runnable runnable = () -> {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(url)) {
            int width = getWidth();
            // Example: a 1000x600 px view with dp40 at 80 px gives height 520, so width is clamped
            // to 520, then 416 after the 0.8 factor. The ImageView becomes 249 px square and the
            // bitmap 416x416.
            int height = getHeight() - (int) getResources().getDimension(R.dimen.dp40);

            if (width > height) {
              width = height;
            }

            width = (int) (width * 0.8);

            ViewGroup.LayoutParams lp = qrCodeView.getLayoutParams();
            lp.height = lp.width = (int) (width * 0.6);
            qrCodeView.setImageBitmap(PrintUtils.createQRImage(url, width, width, 0));
        }

        // The listener is notified even when the URL is empty and no code was drawn.
        if (onMediaStateListener != null) {
            onMediaStateListener.onComplete();
        }
    };

    public QrcodeView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public QrcodeView(@NonNull Context context, MediaInfo mediaInfo) {
        super(context);
        this.mediaInfo = mediaInfo;
        initView(context);
    }

    public QrcodeView(@NonNull Context context, MediaInfo mediaInfo, OnMediaStateListener onMediaStateListener) {
        super(context);
        this.mediaInfo = mediaInfo;
        this.onMediaStateListener = onMediaStateListener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_qrcode_layout, this);
        qrCodeView = (ImageView) findViewById(R.id.qrCode);
        titleView = (TextView) findViewById(R.id.title);

        if (mediaInfo != null) {
            showQrcode(mediaInfo.getUrl());
        }
    }

    /**
     * Only stores the URL; it is drawn by the next scheduled run, so a call made after that run
     * shows nothing until the view is attached again.
     */
    public void showQrcode(String url) {
        this.url = url;
    }

    public void showQrcode(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() == null) {
            return;
        }

        // Clearing earlier posts keeps repeated attaches from stacking several runs.
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
        imageDelayDisplayHandler.postDelayed(runnable, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageDelayDisplayHandler.removeCallbacksAndMessages(null);
    }

}
