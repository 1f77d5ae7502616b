/*
 * Forwards a view click to FaceDetectionSubFragment2$5._lambda$onError$44, together with the
 * FaceDetectionSubFragment2$5 instance and the Error captured when lambdaFactory$ created the
 * listener.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;
import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionSubFragment2$5$$Lambda$8 implements OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final Error arg$2;

    private FaceDetectionSubFragment2$5$$Lambda$8(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, Error error) {
        this.arg$1 = faceDetectionSubFragment2$5;
        this.arg$2 = error;
    }

    /**
     * Both values are stored in final fields, so a listener built for one Error keeps passing that
     * same Error on every click.
     */
    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, Error error) {
        return new FaceDetectionSubFragment2$5$$Lambda$8(faceDetectionSubFragment2$5, error);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionSubFragment2$5._lambda$onError$44(this.arg$1, this.arg$2, view);
    }
}
