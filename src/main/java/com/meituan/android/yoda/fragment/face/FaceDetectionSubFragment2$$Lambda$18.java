package com.meituan.android.yoda.fragment.face;

/**
 * Runnable that forwards to _lambda$null$32 on the fragment captured when the factory was called.
 */
final class FaceDetectionSubFragment2$$Lambda$18 implements Runnable {
    private final FaceDetectionSubFragment2 arg$1;

    private FaceDetectionSubFragment2$$Lambda$18(FaceDetectionSubFragment2 faceDetectionSubFragment) {
        this.arg$1 = faceDetectionSubFragment;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment) {
        return new FaceDetectionSubFragment2$$Lambda$18(faceDetectionSubFragment);
    }

    public void run() {
        FaceDetectionSubFragment2._lambda$null$32(this.arg$1);
    }
}
