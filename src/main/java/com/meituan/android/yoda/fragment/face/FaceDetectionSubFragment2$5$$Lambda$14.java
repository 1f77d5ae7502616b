/*
 * Wraps a FaceDetectionSubFragment2$5 instance as a Runnable whose run calls
 * FaceDetectionSubFragment2$5._lambda$null$46 with that instance, so the call can be handed to
 * anything that accepts a Runnable.
 */
package com.meituan.android.yoda.fragment.face;

final class FaceDetectionSubFragment2$5$$Lambda$14 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$14(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$14(faceDetectionSubFragment2$5);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$5._lambda$null$46(this.arg$1);
    }
}
