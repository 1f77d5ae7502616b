/*
 * Turns a view click into a call to FaceDetectionSubFragment2$5._lambda$onError$49 with the
 * FaceDetectionSubFragment2$5 instance and Error bound when lambdaFactory$ built this listener.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;
import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionSubFragment2$5$$Lambda$12 implements OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final Error arg$2;

    private FaceDetectionSubFragment2$5$$Lambda$12(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, Error error) {
        this.arg$1 = faceDetectionSubFragment2$5;
        this.arg$2 = error;
    }

    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, Error error) {
        return new FaceDetectionSubFragment2$5$$Lambda$12(faceDetectionSubFragment2$5, error);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through unchanged as the last argument, after the two bound
        // values, so the target sees both the captured state and the view.
        FaceDetectionSubFragment2$5._lambda$onError$49(this.arg$1, this.arg$2, view);
    }
}
