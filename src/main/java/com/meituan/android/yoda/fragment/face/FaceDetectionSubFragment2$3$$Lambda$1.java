package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

final class FaceDetectionSubFragment2$3$$Lambda$1 implements OnClickListener {
    private final FaceDetectionSubFragment2$3 arg$1;

    private FaceDetectionSubFragment2$3$$Lambda$1(FaceDetectionSubFragment2$3 uploadFailTask) {
        this.arg$1 = uploadFailTask;
    }

    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$3 uploadFailTask) {
        return new FaceDetectionSubFragment2$3$$Lambda$1(uploadFailTask);
    }

    /**
     * The clicked view is forwarded but not used by _lambda$run$36.
     */
    public void onClick(View view) {
        FaceDetectionSubFragment2$3._lambda$run$36(this.arg$1, view);
    }
}
