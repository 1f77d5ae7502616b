package com.meituan.android.yoda.fragment.face;

import java.util.HashMap;

final class FaceDetectionSubFragment2$$Lambda$17 implements Runnable {
    private final FaceDetectionSubFragment2 arg$1;
    /**
     * The map is held by reference, so the helper sees whatever the map contains when run
     * executes, not when the Runnable was built.
     */
    private final HashMap arg$2;

    private FaceDetectionSubFragment2$$Lambda$17(FaceDetectionSubFragment2 faceDetectionSubFragment, HashMap hashMap) {
        this.arg$1 = faceDetectionSubFragment;
        this.arg$2 = hashMap;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment, HashMap hashMap) {
        return new FaceDetectionSubFragment2$$Lambda$17(faceDetectionSubFragment, hashMap);
    }

    public void run() {
        FaceDetectionSubFragment2._lambda$null$53(this.arg$1, this.arg$2);
    }
}
