package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview of the face check is drawn on.
 */
public class CameraSurfacePreview extends SurfaceView {

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
