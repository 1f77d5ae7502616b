package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionSubFragment2$$Lambda$6 implements OnClickListener {
    private final FaceDetectionSubFragment2 arg$1;
    private final String arg$2;
    private final Error arg$3;

    private FaceDetectionSubFragment2$$Lambda$6(FaceDetectionSubFragment2 faceDetectionSubFragment, String str, Error error) {
        this.arg$1 = faceDetectionSubFragment;
        this.arg$2 = str;
        this.arg$3 = error;
    }

    /**
     * The String and Error references are fixed here, so every click passes the same objects that
     * were supplied when the listener was built.
     */
    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment, String str, Error error) {
        return new FaceDetectionSubFragment2$$Lambda$6(faceDetectionSubFragment, str, error);
    }

    /**
     * Argument order matches the constructor: fragment, string, error, then the view.
     */
    public void onClick(View view) {
        FaceDetectionSubFragment2._lambda$onVerifyError$27(this.arg$1, this.arg$2, this.arg$3, view);
    }
}
