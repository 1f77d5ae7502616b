/*
 * Holds one FaceLivenessDet in an eagerly created instance; getOurInstance and getInstance return
 * that same instance, so setFaceLivenessDet changes the detector for every later caller.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.facedetection.algo.FaceLivenessDet;

public class FaceDetectorWrapperSingleTon {

    private static final FaceDetectorWrapperSingleTon ourInstance = new FaceDetectorWrapperSingleTon();
    /**
     * Created along with the holder, so getFaceLivenessDet returns a non-null detector unless
     * setFaceLivenessDet is given null.
     */
    private FaceLivenessDet mFaceLivenessDet = new FaceLivenessDet();

    public FaceLivenessDet getFaceLivenessDet() {
        return mFaceLivenessDet;
    }

    public void setFaceLivenessDet(FaceLivenessDet faceLivenessDet) {
        this.mFaceLivenessDet = faceLivenessDet;
    }

    public static FaceDetectorWrapperSingleTon getOurInstance() {
        return ourInstance;
    }

    public static FaceDetectorWrapperSingleTon getInstance() {
        return ourInstance;
    }

    private FaceDetectorWrapperSingleTon() {
    }
}
