/*
 * Adapts the platform MediaRecorder to the MtMediaRecorder interface by passing each call to one
 * recorder created in the constructor. There are no null checks or fallbacks. Platform exceptions
 * therefore reach the caller unchanged, including IllegalStateException for calls made in the
 * wrong recorder state. Callers must keep the platform order: sources first, then output format,
 * then encoders, sizes and output file, then prepare, start and stop, and finally reset or
 * release.
 */
package com.meituan.android.privacy.interfaces.def;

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

public class DefMediaRecorder implements MtMediaRecorder {

    /**
     * Created once per wrapper and never replaced, so after release this wrapper must not be used
     * again.
     */
    private final MediaRecorder mediaRecorder;

    public DefMediaRecorder() {
        this.mediaRecorder = new MediaRecorder();
    }

    /**
     * Valid only after prepare has succeeded.
     */
    @Override
    public void start() throws IllegalStateException {
        mediaRecorder.start();
    }

    /**
     * Stopping right after start, before any data has been captured, makes the platform throw; the
     * recorder then needs reset before it can be configured again.
     */
    @Override
    public void stop() throws IllegalStateException {
        mediaRecorder.stop();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void pause() throws IllegalStateException {
        mediaRecorder.pause();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void resume() throws IllegalStateException {
        mediaRecorder.resume();
    }

    /**
     * Returns the recorder to its idle state so sources and format can be set again; this object
     * stays usable, unlike after release.
     */
    @Override
    public void reset() {
        mediaRecorder.reset();
    }

    /**
     * Must follow every source, format, encoder and output setting; an IOException from opening
     * the output file is passed on.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        mediaRecorder.prepare();
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener, Handler handler) {
        mediaRecorder.addOnRoutingChangedListener(listener, handler);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener) {
        mediaRecorder.removeOnRoutingChangedListener(listener);
    }

    @Override
    public void setAudioChannels(int numChannels) {
        mediaRecorder.setAudioChannels(numChannels);
    }

    @Override
    public void setAudioEncoder(int audio_encoder) throws IllegalStateException {
        mediaRecorder.setAudioEncoder(audio_encoder);
    }

    @Override
    public void setAudioEncodingBitRate(int bitRate) {
        mediaRecorder.setAudioEncodingBitRate(bitRate);
    }

    @Override
    public void setAudioSamplingRate(int samplingRate) {
        mediaRecorder.setAudioSamplingRate(samplingRate);
    }

    /**
     * Sources must be set before setOutputFormat.
     */
    @Override
    public void setAudioSource(int audioSource) throws IllegalStateException {
        mediaRecorder.setAudioSource(audioSource);
    }

    @Override
    public void setOutputFile(String path) throws IllegalStateException {
        mediaRecorder.setOutputFile(path);
    }

    @Override
    public void setPreviewDisplay(Surface sv) {
        mediaRecorder.setPreviewDisplay(sv);
    }

    @Override
    public void setOrientationHint(int degrees) {
        mediaRecorder.setOrientationHint(degrees);
    }

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener l) {
        mediaRecorder.setOnErrorListener(l);
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        mediaRecorder.setOnInfoListener(listener);
    }

    /**
     * Goes after the sources and before the encoders, sizes, output file and prepare.
     */
    @Override
    public void setOutputFormat(int output_format) throws IllegalStateException {
        mediaRecorder.setOutputFormat(output_format);
    }

    @Override
    public void setVideoEncoder(int video_encoder) throws IllegalStateException {
        mediaRecorder.setVideoEncoder(video_encoder);
    }

    @Override
    public void setVideoEncodingBitRate(int bitRate) {
        mediaRecorder.setVideoEncodingBitRate(bitRate);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void setVideoEncodingProfileLevel(int profile, int level) {
        mediaRecorder.setVideoEncodingProfileLevel(profile, level);
    }

    @Override
    public void setVideoFrameRate(int rate) throws IllegalStateException {
        mediaRecorder.setVideoFrameRate(rate);
    }

    @Override
    public void setVideoSource(int video_source) throws IllegalStateException {
        mediaRecorder.setVideoSource(video_source);
    }

    @Override
    public void setVideoSize(int width, int height) throws IllegalStateException {
        mediaRecorder.setVideoSize(width, height);
    }

    /**
     * Unwraps the platform camera through getCamera; a null wrapper throws NullPointerException
     * before the recorder is touched.
     */
    @Override
    public void setCamera(MtCamera camera) {
        mediaRecorder.setCamera(camera.getCamera());
    }

    @Override
    public void setMaxDuration(int max_duration_ms) throws IllegalArgumentException {
        mediaRecorder.setMaxDuration(max_duration_ms);
    }

    @Override
    public void setMaxFileSize(long max_filesize_bytes) throws IllegalArgumentException {
        mediaRecorder.setMaxFileSize(max_filesize_bytes);
    }

    @Override
    public void setLocation(float latitude, float longitude) {
        mediaRecorder.setLocation(latitude, longitude);
    }

    /**
     * Applies output format, encoders, sizes and rates from the profile in one call. It replaces
     * those individual setters and is called after both sources are set and before setOutputFile.
     */
    @Override
    public void setProfile(CamcorderProfile profile) {
        mediaRecorder.setProfile(profile);
    }

    @Override
    public void setCaptureRate(double fps) {
        mediaRecorder.setCaptureRate(fps);
    }

    /**
     * Frees the platform recorder for good; the field still points at it, so no call on this
     * wrapper may follow.
     */
    @Override
    public void release() {
        mediaRecorder.release();
    }

    /**
     * Returns the peak sampled since the previous call, so the first call after start returns 0.
     */
    @Override
    public int getMaxAmplitude() throws IllegalStateException {
        return mediaRecorder.getMaxAmplitude();
    }

    /**
     * The platform returns an input surface only for a surface video source, after prepare and
     * before stop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Surface getSurface() {
        return mediaRecorder.getSurface();
    }
}
