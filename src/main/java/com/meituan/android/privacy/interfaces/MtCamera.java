/*
 * Contract over the legacy android.hardware.Camera API. The withCamera overloads take no argument,
 * a camera id, or an existing Camera; the other methods follow Camera and its order: set a preview
 * surface, call startPreview, then autoFocus or takePicture, and release last.
 */
package com.meituan.android.privacy.interfaces;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import java.io.IOException;

/**
 * Guarded Camera as the privacy layer hands it out (DefCamera is its default).
 */
public interface MtCamera {

    /**
     * Declared to throw IllegalArgumentException, as is the id form; the Camera-object form is
     * not.
     */
    void withCamera() throws IllegalArgumentException;

    void withCamera(int cameraId) throws IllegalArgumentException;

    void withCamera(Camera camera);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters params);

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException;

    void autoFocus(Camera.AutoFocusCallback cb);

    void cancelAutoFocus();

    void startPreview();

    void stopPreview();

    void release();

    /**
     * unlock lets MediaRecorder use the camera and lock takes it back; reconnect re-acquires the
     * camera after it has been unlocked.
     */
    void lock();

    void unlock();

    void setPreviewCallback(Camera.PreviewCallback cb);

    /**
     * Pair with addCallbackBuffer: frames are delivered only while a queued buffer is free, and
     * each buffer must be sized for the preview format.
     */
    void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb);

    void addCallbackBuffer(byte[] b);

    void setOneShotPreviewCallback(Camera.PreviewCallback cb);

    void setDisplayOrientation(int degrees);

    boolean enableShutterSound(boolean enabled);

    /**
     * Platform rule: valid only after startPreview; the preview stops afterwards and needs
     * startPreview again.
     */
    void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg);

    void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback postview, android.hardware.Camera.PictureCallback jpeg);

    void setFaceDetectionListener(Camera.FaceDetectionListener listener);

    void startFaceDetection();

    void stopFaceDetection();

    Camera getCamera();

    void setErrorCallback(Camera.ErrorCallback cb);

    void reconnect() throws IOException;
}
