// Stand-in for the face-liveness detector com.meituan.android.facedetection.algo.FaceLivenessDet,
// a native model that is not rebuilt. It holds no model, so it finds no face and passes no check.
package com.meituan.android.facedetection.algo;

public class FaceLivenessDet {
}
