/*
 * On each click, calls FaceDetectionSubFragment2$5._lambda$onSuccess$41 with the
 * FaceDetectionSubFragment2$5 instance captured at construction and the clicked view.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

final class FaceDetectionSubFragment2$5$$Lambda$5 implements OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$5(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$5(faceDetectionSubFragment2$5);
    }

    @Override
    public void onClick(View view) {
        // The instance is read from a final field, so every click on one listener targets the same
        // FaceDetectionSubFragment2$5 object.
        FaceDetectionSubFragment2$5._lambda$onSuccess$41(this.arg$1, view);
    }
}
