package com.meituan.android.yoda.fragment.face;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashMap;

final class FaceDetectionSubFragment2$$Lambda$15 implements OnClickListener {
    private final FaceDetectionSubFragment2 arg$1;
    /**
     * The map reference is kept as given, not copied, so changes made to that map before a click
     * are seen by the helper.
     */
    private final HashMap arg$2;

    private FaceDetectionSubFragment2$$Lambda$15(FaceDetectionSubFragment2 faceDetectionSubFragment, HashMap hashMap) {
        this.arg$1 = faceDetectionSubFragment;
        this.arg$2 = hashMap;
    }

    public static OnClickListener lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment, HashMap hashMap) {
        return new FaceDetectionSubFragment2$$Lambda$15(faceDetectionSubFragment, hashMap);
    }

    public void onClick(View view) {
        FaceDetectionSubFragment2._lambda$faceDetectRetryDialog$55(this.arg$1, this.arg$2, view);
    }
}
