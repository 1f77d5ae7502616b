package com.meituan.android.yoda.fragment.face;

final class FaceDetectionSubFragment2$5$$Lambda$1 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final String arg$2;

    private FaceDetectionSubFragment2$5$$Lambda$1(FaceDetectionSubFragment2$5 callback, String str) {
        this.arg$1 = callback;
        this.arg$2 = str;
    }

    /**
     * The String is fixed here, so each run passes the same string reference.
     */
    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 callback, String str) {
        return new FaceDetectionSubFragment2$5$$Lambda$1(callback, str);
    }

    public void run() {
        FaceDetectionSubFragment2$5._lambda$onSuccess$38(this.arg$1, this.arg$2);
    }
}
