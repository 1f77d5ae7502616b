/*
 * Wraps an Android MediaRecorder behind the MtMediaRecorder interface, creating the real recorder
 * only if PermissionHelper reports the "Microphone" permission for the given bizKey when the
 * object is built. When no recorder exists, every method does nothing, and the getters return 0 or
 * null. start, stop, pause, resume and prepare go through MtSystemCallManager.getSystemCallResult
 * with an "md." call name, the bizKey and a "Microphone" permission array. All other methods call
 * the recorder directly. release drops the recorder, so the instance stays inert after that.
 */
package com.meituan.android.privacy.proxy;

import android.media.AudioRouting;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.MtMediaRecorder;

import java.io.IOException;

public class MtMediaRecorderImpl implements MtMediaRecorder {
    /**
     * Key passed to the permission check in the constructor and to every routed system call.
     */
    private String bizKey;
    /**
     * Each wrapper has its own manager instance, created in the constructor.
     */
    private MtSystemCallManager systemCallManager;
    /**
     * Null when permission was missing at construction or after release; every method checks this
     * first.
     */
    private MediaRecorder mediaRecorder = null;

    public MtMediaRecorderImpl(String bizKey) {
        this.bizKey = bizKey;
        this.systemCallManager = new MtSystemCallManager();
        // Permission is checked only here. Granting the permission later does not create a
        // recorder on this instance, so a new instance is needed.
        if (PermissionHelper.hasPermission("Microphone", bizKey)) {
            mediaRecorder = new MediaRecorder();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (null != mediaRecorder) {
            // The native start runs only inside call(), so whether it runs at all depends on
            // getSystemCallResult invoking the callback.
            systemCallManager.getSystemCallResult("md.start", bizKey, new String[]{"Microphone"}, new MtSystemCallManager.SystemCall<Void>() {
                @Override
                public Void call() {
                    mediaRecorder.start();
                    return null;
                }
            }, false);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (null != mediaRecorder) {
            // Routed like start, with its own call name so the stop can be told apart.
            systemCallManager.getSystemCallResult("md.stop", bizKey, new String[]{"Microphone"}, new MtSystemCallManager.SystemCall<Void>() {
                @Override
                public Void call() {
                    mediaRecorder.stop();
                    return null;
                }
            }, false);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pause() throws IllegalStateException {
        if (null != mediaRecorder) {
            systemCallManager.getSystemCallResult("md.pause", bizKey, new String[]{"Microphone"}, new MtSystemCallManager.SystemCall<Void>() {
                @Override
                public Void call() {
                    mediaRecorder.pause();
                    return null;
                }
            }, false);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void resume() throws IllegalStateException {
        if (null != mediaRecorder) {
            systemCallManager.getSystemCallResult("md.resume", bizKey, new String[]{"Microphone"}, new MtSystemCallManager.SystemCall<Void>() {
                @Override
                public Void call() {
                    mediaRecorder.resume();
                    return null;
                }
            }, false);
        }
    }

    @Override
    public void reset() {
        // Unlike start and stop, reset is not routed through the system call manager and runs
        // directly.
        if (null != mediaRecorder) {
            mediaRecorder.reset();
        }
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        if (null != mediaRecorder) {
            // call() cannot throw the checked IOException. The one-element array is a final holder
            // that the anonymous class can write to, which carries the exception out.
            final IOException[] prepareError = new IOException[1];
            systemCallManager.getSystemCallResult("md.prepare", bizKey, new String[]{"Microphone"}, new MtSystemCallManager.SystemCall<Void>() {
                @Override
                public Void call() {
                    try {
                        mediaRecorder.prepare();
                    } catch (IOException e) {
                        // The exception is stored instead of thrown so that it survives the return
                        // through getSystemCallResult.
                        prepareError[0] = e;
                    }
                    return null;
                }
            }, false);
            // If the callback was never invoked, the slot stays null and prepare returns quietly,
            // even though the recorder was never prepared.
            if (prepareError[0] != null) {
                throw prepareError[0];
            }
        }

    }

    /**
     * Routing listeners need API level P. They are attached directly and are not routed.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener, Handler handler) {
        if (null != mediaRecorder) {
            mediaRecorder.addOnRoutingChangedListener(listener, handler);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener) {
        if (null != mediaRecorder) {
            mediaRecorder.removeOnRoutingChangedListener(listener);
        }
    }

    /**
     * Configuration setters from here on pass straight to MediaRecorder. Its usual order applies:
     * sources, then output format, then encoders and sizes, then prepare.
     */
    @Override
    public void setAudioChannels(int numChannels) {
        if (null != mediaRecorder) {
            mediaRecorder.setAudioChannels(numChannels);
        }
    }

    @Override
    public void setAudioEncoder(int audio_encoder) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setAudioEncoder(audio_encoder);
        }
    }

    @Override
    public void setAudioEncodingBitRate(int bitRate) {
        if (null != mediaRecorder) {
            mediaRecorder.setAudioEncodingBitRate(bitRate);
        }
    }

    @Override
    public void setAudioSamplingRate(int samplingRate) {
        if (null != mediaRecorder) {
            mediaRecorder.setAudioSamplingRate(samplingRate);
        }
    }

    @Override
    public void setAudioSource(int audio_source) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setAudioSource(audio_source);
        }
    }

    @Override
    public void setOutputFile(String path) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setOutputFile(path);
        }
    }

    @Override
    public void setPreviewDisplay(Surface sv) {
        if (null != mediaRecorder) {
            mediaRecorder.setPreviewDisplay(sv);
        }
    }

    @Override
    public void setOrientationHint(int degrees) {
        if (null != mediaRecorder) {
            mediaRecorder.setOrientationHint(degrees);
        }
    }

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener l) {
        if (null != mediaRecorder) {
            mediaRecorder.setOnErrorListener(l);
        }
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        if (null != mediaRecorder) {
            mediaRecorder.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOutputFormat(int output_format) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setOutputFormat(output_format);
        }
    }

    @Override
    public void setVideoEncoder(int video_encoder) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setVideoEncoder(video_encoder);
        }
    }

    @Override
    public void setVideoEncodingBitRate(int bitRate) {
        if (null != mediaRecorder) {
            mediaRecorder.setVideoEncodingBitRate(bitRate);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void setVideoEncodingProfileLevel(int profile, int level) {
        if (null != mediaRecorder) {
            mediaRecorder.setVideoEncodingProfileLevel(profile, level);
        }
    }

    @Override
    public void setVideoFrameRate(int rate) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setVideoFrameRate(rate);
        }
    }

    @Override
    public void setVideoSource(int video_source) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setVideoSource(video_source);
        }
    }

    @Override
    public void setVideoSize(int width, int height) throws IllegalStateException {
        if (null != mediaRecorder) {
            mediaRecorder.setVideoSize(width, height);
        }
    }

    @Override
    public void setCamera(MtCamera camera) {
        // camera is dereferenced only when a recorder exists, so a null camera passes unnoticed on an
        // instance without permission.
        if (null != mediaRecorder) {
            mediaRecorder.setCamera(camera.getCamera());
        }
    }

    @Override
    public void setMaxDuration(int max_duration_ms) throws IllegalArgumentException {
        if (null != mediaRecorder) {
            mediaRecorder.setMaxDuration(max_duration_ms);
        }
    }

    @Override
    public void setMaxFileSize(long max_filesize_bytes) throws IllegalArgumentException {
        if (null != mediaRecorder) {
            mediaRecorder.setMaxFileSize(max_filesize_bytes);
        }
    }

    @Override
    public void setLocation(float latitude, float longitude) {
        if (null != mediaRecorder) {
            mediaRecorder.setLocation(latitude, longitude);
        }
    }

    @Override
    public void setProfile(CamcorderProfile profile) {
        // A CamcorderProfile sets format, encoders, bitrates and size in one call, so it replaces
        // those individual setters.
        if (null != mediaRecorder) {
            mediaRecorder.setProfile(profile);
        }
    }

    @Override
    public void setCaptureRate(double fps) {
        if (null != mediaRecorder) {
            mediaRecorder.setCaptureRate(fps);
        }
    }

    @Override
    public void release() {
        if (null != mediaRecorder) {
            // The native resources are freed before the field is cleared, so the recorder is never
            // lost while still holding them.
            mediaRecorder.release();
            // Clearing the field makes a second release, and every later call, a no-op rather than
            // an error on a released recorder.
            mediaRecorder = null;
        }
    }

    @Override
    public int getMaxAmplitude() throws IllegalStateException {
        if (null != mediaRecorder) {
            // The value is the peak amplitude since the last call, so polling resets it each time.
            return mediaRecorder.getMaxAmplitude();
        }
        // Without a recorder this returns 0, which callers cannot tell apart from silence.
        return 0;
    }

    @Override
    public Surface getSurface() {
        // A null result here means either no recorder exists or the recorder has no surface.
        return null != mediaRecorder ? mediaRecorder.getSurface() : null;
    }
}
