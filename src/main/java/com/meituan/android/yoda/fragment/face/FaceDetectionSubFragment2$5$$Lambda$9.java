/*
 * A click listener that forwards to FaceDetectionSubFragment2$5._lambda$onError$45 with only the
 * FaceDetectionSubFragment2$5 instance bound at creation and the clicked view; unlike the other
 * onError listeners here, it holds no Error.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

final class FaceDetectionSubFragment2$5$$Lambda$9 implements OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$9(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$9(faceDetectionSubFragment2$5);
    }

    @Override
    public void onClick(View view) {
        // The view argument is whatever Android hands to onClick, passed on without any checks.
        FaceDetectionSubFragment2$5._lambda$onError$45(this.arg$1, view);
    }
}
