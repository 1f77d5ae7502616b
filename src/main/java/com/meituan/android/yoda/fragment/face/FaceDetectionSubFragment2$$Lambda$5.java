package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

final class FaceDetectionSubFragment2$$Lambda$5 implements OnClickListener {
    private final FaceDetectionSubFragment2 arg$1;

    private FaceDetectionSubFragment2$$Lambda$5(FaceDetectionSubFragment2 faceDetectionSubFragment) {
        this.arg$1 = faceDetectionSubFragment;
    }

    /**
     * Builds a new listener on every call; nothing is cached or shared between calls.
     */
    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment) {
        return new FaceDetectionSubFragment2$$Lambda$5(faceDetectionSubFragment);
    }

    public void onClick(View view) {
        FaceDetectionSubFragment2._lambda$onVerifyError$26(this.arg$1, view);
    }
}
