/*
 * Wraps a FaceDetectionSubFragment2 as a Runnable whose run passes the captured fragment to the
 * static helper _lambda$onResume$20, so the work itself stays in the fragment.
 */
package com.meituan.android.yoda.fragment.face;

final class FaceDetectionSubFragment2$$Lambda$1 implements Runnable {
    private final FaceDetectionSubFragment2 arg$1;

    private FaceDetectionSubFragment2$$Lambda$1(FaceDetectionSubFragment2 faceDetectionSubFragment) {
        this.arg$1 = faceDetectionSubFragment;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment) {
        return new FaceDetectionSubFragment2$$Lambda$1(faceDetectionSubFragment);
    }

    /**
     * Takes no arguments of its own; the fragment captured at construction is the only value
     * passed on.
     */
    public void run() {
        FaceDetectionSubFragment2._lambda$onResume$20(this.arg$1);
    }
}
