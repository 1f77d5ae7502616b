/*
 * A Runnable that makes a call to FaceDetectionSubFragment2$5._lambda$onSuccess$42 with a
 * FaceDetectionSubFragment2$5 instance and a String, both fixed when lambdaFactory$ creates it.
 */
package com.meituan.android.yoda.fragment.face;

final class FaceDetectionSubFragment2$5$$Lambda$6 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final String arg$2;

    private FaceDetectionSubFragment2$5$$Lambda$6(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, String str) {
        this.arg$1 = faceDetectionSubFragment2$5;
        this.arg$2 = str;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, String str) {
        return new FaceDetectionSubFragment2$5$$Lambda$6(faceDetectionSubFragment2$5, str);
    }

    @Override
    public void run() {
        // Running it more than once repeats the call with the same two values, since both fields
        // are final and never reassigned.
        FaceDetectionSubFragment2$5._lambda$onSuccess$42(this.arg$1, this.arg$2);
    }
}
