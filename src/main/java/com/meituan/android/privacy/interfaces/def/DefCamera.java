/*
 * Holds one legacy android.hardware.Camera and forwards each MtCamera call to it, skipping the
 * call while no camera is set. A withCamera overload must run first. The no-argument form opens
 * the first back-facing camera or camera 0, the int form opens the given id, and the Camera form
 * adopts an instance opened elsewhere. Until then getters return null and the boolean call returns
 * false. release frees the device but keeps the reference, so call withCamera again before further
 * use.
 */
package com.meituan.android.privacy.interfaces.def;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.meituan.android.privacy.interfaces.MtCamera;

import java.io.IOException;

/**
 * 默认Hardware/Camera实现类
 */

public class DefCamera implements MtCamera {

    /**
     * Null until a withCamera call. Each later withCamera call replaces it without releasing the
     * old one, so release that one first.
     */
    private Camera camera;

    @SuppressWarnings("deprecation")
    private Camera createCamera() throws IllegalArgumentException {
        // Zero cameras is reported as an IllegalArgumentException instead of letting open fail.
        int cameraCount = android.hardware.Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            throw new IllegalArgumentException("DefCamera: No camera found");
        }
        // The default when no camera faces back. With cameras [front, back] the loop picks 1; with
        // [front, front] the id stays 0.
        int cameraId = 0;
        for (int i = 0; i < cameraCount; i++) {
            // A new CameraInfo on each pass; getCameraInfo fills it in place for index i.
            Camera.CameraInfo tmpInfo = new Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, tmpInfo);
            if (tmpInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera defReturnCamera;
        if (cameraId < cameraCount) {
            // Camera.open throws a RuntimeException when the camera is in use or access is
            // refused, and that exception propagates to the withCamera caller.
            defReturnCamera = android.hardware.Camera.open(cameraId);
        } else {
            defReturnCamera = android.hardware.Camera.open(0);
        }
        return defReturnCamera;
    }

    @SuppressWarnings("deprecation")
    private Camera createCamera(int cameraId) throws IllegalArgumentException {
        if (android.hardware.Camera.getNumberOfCameras() == 0) {
            throw new IllegalArgumentException("DefCamera: No camera found");
        }
        // The id is not range-checked here; an invalid id fails inside Camera.open.
        return android.hardware.Camera.open(cameraId);
    }

    @Override
    public void withCamera() throws IllegalArgumentException {
        this.camera = createCamera();
    }

    @Override
    public void withCamera(int cameraId) throws IllegalArgumentException {
        this.camera = createCamera(cameraId);
    }

    @Override
    public void withCamera(Camera camera) {
        // Adopts the given instance as is, including null, which turns every forwarding call into
        // a no-op.
        this.camera = camera;
    }


    @Override
    public Camera.Parameters getParameters() {
        if (camera != null) {
            // Returns the camera's current settings; changes take effect only after they are
            // passed to setParameters.
            return camera.getParameters();
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setParameters(Camera.Parameters params) {
        if (camera != null) {
            camera.setParameters(params);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            // Set a surface before startPreview, or the platform shows no preview.
            camera.setPreviewDisplay(holder);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
        if (camera != null) {
            camera.setPreviewTexture(surfaceTexture);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void autoFocus(Camera.AutoFocusCallback cb) {
        if (camera != null) {
            // The callback runs once focusing ends; cancelAutoFocus below stops a pending focus.
            camera.autoFocus(cb);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void release() {
        if (camera != null) {
            // Frees the hardware for other apps, but this object keeps the reference, so open a
            // camera again with withCamera before calling anything else.
            camera.release();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void lock() {
        if (camera != null) {
            // Takes the camera back after unlock let another process, such as a MediaRecorder, use
            // it.
            camera.lock();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void unlock() {
        if (camera != null) {
            camera.unlock();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPreviewCallback(Camera.PreviewCallback cb) {
        if (camera != null) {
            camera.setPreviewCallback(cb);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        if (camera != null) {
            // Frames are delivered only into buffers queued by addCallbackBuffer; with none
            // queued, frames are dropped.
            camera.setPreviewCallbackWithBuffer(cb);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void addCallbackBuffer(byte[] b) {
        if (camera != null) {
            camera.addCallbackBuffer(b);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(cb);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setDisplayOrientation(int degrees) {
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean enableShutterSound(boolean enabled) {
        // False both when no camera is held and when the platform refuses to change the shutter
        // sound.
        return camera != null && camera.enableShutterSound(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
        if (camera != null) {
            // Any callback may be null. The preview stops while the picture is taken and must be
            // restarted with startPreview.
            camera.takePicture(shutter, raw, jpeg);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback postview,
                            android.hardware.Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, postview, jpeg);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        if (camera != null) {
            camera.setFaceDetectionListener(listener);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startFaceDetection() {
        if (camera != null) {
            camera.startFaceDetection();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stopFaceDetection() {
        if (camera != null) {
            camera.stopFaceDetection();
        }
    }

    @Override
    public Camera getCamera() {
        // May be null. Code using the raw Camera bypasses this wrapper's null checks.
        return camera;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setErrorCallback(Camera.ErrorCallback cb) {
        if (camera != null) {
            camera.setErrorCallback(cb);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void reconnect() throws IOException {
        if (camera != null) {
            // Regains the camera after another process used it following unlock.
            camera.reconnect();
        }
    }

}
