/*
 * Binds a FaceDetectionSubFragment2$5 instance, a String and an Error when lambdaFactory$ creates
 * the listener, then on each click forwards them with the clicked view to
 * FaceDetectionSubFragment2$5._lambda$onError$50.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;
import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionSubFragment2$5$$Lambda$13 implements OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final String arg$2;
    private final Error arg$3;

    private FaceDetectionSubFragment2$5$$Lambda$13(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, String str, Error error) {
        this.arg$1 = faceDetectionSubFragment2$5;
        this.arg$2 = str;
        this.arg$3 = error;
    }

    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, String str, Error error) {
        return new FaceDetectionSubFragment2$5$$Lambda$13(faceDetectionSubFragment2$5, str, error);
    }

    @Override
    public void onClick(View view) {
        // Argument order matches the factory's parameter order with the view appended last; the
        // constructor is private, so lambdaFactory$ is the only way to build one.
        FaceDetectionSubFragment2$5._lambda$onError$50(this.arg$1, this.arg$2, this.arg$3, view);
    }
}
