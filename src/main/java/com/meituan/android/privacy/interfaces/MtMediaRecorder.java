/*
 * Contract that follows android.media.MediaRecorder, except that setCamera takes an MtCamera. The
 * platform state machine applies: set the sources, then setOutputFormat, then the encoders and
 * setOutputFile, then prepare, start and stop; reset returns to idle and release frees the
 * recorder.
 */
package com.meituan.android.privacy.interfaces;

import android.media.AudioRouting;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;
import com.meituan.android.privacy.interfaces.MtCamera;
import java.io.IOException;

/**
 * Guarded MediaRecorder as the privacy layer hands it out (DefMediaRecorder is its default).
 */
public interface MtMediaRecorder {

    void start() throws IllegalStateException;

    /**
     * On the platform this fails if nothing valid was recorded, e.g. stop right after start, and
     * the output file may then be unusable.
     */
    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void resume() throws IllegalStateException;

    void reset();

    void prepare() throws IllegalStateException, IOException;

    void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener, Handler handler);

    void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener);

    void setAudioChannels(int numChannels);

    void setAudioEncoder(int audio_encoder) throws IllegalStateException;

    void setAudioEncodingBitRate(int bitRate);

    void setAudioSamplingRate(int samplingRate);

    void setAudioSource(int audioSource) throws IllegalStateException;

    void setOutputFile(String path) throws IllegalStateException;

    void setPreviewDisplay(Surface sv);

    void setOrientationHint(int degrees);

    void setOnErrorListener(MediaRecorder.OnErrorListener l);

    void setOnInfoListener(MediaRecorder.OnInfoListener listener);

    /**
     * Must come after the source setters and before the encoder setters.
     */
    void setOutputFormat(int output_format) throws IllegalStateException;

    void setVideoEncoder(int video_encoder) throws IllegalStateException;

    void setVideoEncodingBitRate(int bitRate);

    void setVideoEncodingProfileLevel(int profile, int level);

    void setVideoFrameRate(int rate) throws IllegalStateException;

    void setVideoSource(int video_source) throws IllegalStateException;

    void setVideoSize(int width, int height) throws IllegalStateException;

    /**
     * Takes the wrapped MtCamera instead of a platform Camera; the platform expects the camera to
     * be unlocked before recording.
     */
    void setCamera(MtCamera camera);

    /**
     * In milliseconds; e.g. 60000 stops recording after one minute and reports it through the
     * OnInfoListener.
     */
    void setMaxDuration(int max_duration_ms) throws IllegalArgumentException;

    /**
     * Limit in bytes, reported through the OnInfoListener when reached.
     */
    void setMaxFileSize(long max_filesize_bytes) throws IllegalArgumentException;

    void setLocation(float latitude, float longitude);

    void setProfile(CamcorderProfile profile);

    /**
     * Frames captured per second; a value below the playback rate gives time-lapse video.
     */
    void setCaptureRate(double fps);

    void release();

    /**
     * Peak amplitude since the previous call; the first call returns 0.
     */
    int getMaxAmplitude() throws IllegalStateException;

    /**
     * Only for a surface video source, and only after prepare.
     */
    Surface getSurface();
}
