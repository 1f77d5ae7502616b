package com.meituan.android.yoda.fragment.face;

/**
 * Runnable posted by the retry button that runs _lambda$null$35 on the main handler.
 */
final class FaceDetectionSubFragment2$3$$Lambda$3 implements Runnable {
    private final FaceDetectionSubFragment2$3 arg$1;

    private FaceDetectionSubFragment2$3$$Lambda$3(FaceDetectionSubFragment2$3 uploadFailTask) {
        this.arg$1 = uploadFailTask;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$3 uploadFailTask) {
        return new FaceDetectionSubFragment2$3$$Lambda$3(uploadFailTask);
    }

    public void run() {
        FaceDetectionSubFragment2$3._lambda$null$35(this.arg$1);
    }
}
