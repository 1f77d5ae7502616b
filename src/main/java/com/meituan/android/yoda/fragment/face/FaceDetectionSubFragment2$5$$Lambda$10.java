package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

final class FaceDetectionSubFragment2$5$$Lambda$10 implements OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$10(FaceDetectionSubFragment2$5 callback) {
        this.arg$1 = callback;
    }

    /**
     * Builds a new listener on every call; nothing is cached or shared between calls.
     */
    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 callback) {
        return new FaceDetectionSubFragment2$5$$Lambda$10(callback);
    }

    public void onClick(View view) {
        FaceDetectionSubFragment2$5._lambda$onError$47(this.arg$1, view);
    }
}
