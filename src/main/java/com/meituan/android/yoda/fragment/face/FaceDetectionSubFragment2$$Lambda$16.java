package com.meituan.android.yoda.fragment.face;

import java.io.File;
import java.util.HashMap;

final class FaceDetectionSubFragment2$$Lambda$16 implements Runnable {
    private final FaceDetectionSubFragment2 arg$1;
    private final HashMap arg$2;
    private final String arg$3;
    /**
     * Only the File reference is held; the file itself is neither opened nor checked here.
     */
    private final File arg$4;

    private FaceDetectionSubFragment2$$Lambda$16(FaceDetectionSubFragment2 faceDetectionSubFragment, HashMap hashMap, String str, File file) {
        this.arg$1 = faceDetectionSubFragment;
        this.arg$2 = hashMap;
        this.arg$3 = str;
        this.arg$4 = file;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2 faceDetectionSubFragment, HashMap hashMap, String str, File file) {
        return new FaceDetectionSubFragment2$$Lambda$16(faceDetectionSubFragment, hashMap, str, file);
    }

    public void run() {
        // Arguments go out in constructor order: fragment, map, string, file.
        FaceDetectionSubFragment2._lambda$uploadFile$56(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
    }
}
