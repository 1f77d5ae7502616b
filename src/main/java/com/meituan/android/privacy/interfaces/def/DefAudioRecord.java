/*
 * Implements MtAudioRecord as a thin wrapper around one android.media.AudioRecord built in the
 * constructor. Every method hands its arguments to the matching AudioRecord call and returns that
 * call's result unchanged. The normal AudioRecord lifecycle therefore applies: check getState
 * after construction, call startRecording before reading, then stop, then release. Methods marked
 * RequiresApi M forward to overloads that exist only from API 23, so callers must check the SDK
 * level first.
 */
package com.meituan.android.privacy.interfaces.def;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaSyncEvent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtAudioRecord;

import java.nio.ByteBuffer;

public class DefAudioRecord implements MtAudioRecord {
    /**
     * This is the single delegate and is never reassigned, so after release this wrapper cannot
     * record again.
     */
    private AudioRecord audioRecord;

    public DefAudioRecord(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        // Bad parameters make AudioRecord throw IllegalArgumentException, which propagates out of
        // this constructor. If initialization fails in other ways, getState reports
        // STATE_UNINITIALIZED.
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);
    }

    @Override
    public void startRecording() throws IllegalStateException {
        audioRecord.startRecording();
    }

    @Override
    public void startRecording(MediaSyncEvent syncEvent) {
        audioRecord.startRecording(syncEvent);
    }

    @Override
    public void stop() throws IllegalStateException {
        audioRecord.stop();
    }

    @Override
    public void release() {
        audioRecord.release();
    }

    @Override
    public int getState() {
        return audioRecord.getState();
    }

    @Override
    public int getSampleRate() {
        return audioRecord.getSampleRate();
    }

    @Override
    public int getAudioSource() {
        return audioRecord.getAudioSource();
    }

    @Override
    public int getAudioFormat() {
        return audioRecord.getAudioFormat();
    }

    @Override
    public int getAudioSessionId() {
        return audioRecord.getAudioSessionId();
    }

    @Override
    public int getRecordingState() {
        return audioRecord.getRecordingState();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public AudioFormat getFormat() {
        return audioRecord.getFormat();
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // The result is the number of bytes read, or a negative error code such as
        // ERROR_INVALID_OPERATION, so callers must check the sign before using the count.
        return audioRecord.read(audioData, offsetInBytes, sizeInBytes);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int read(@NonNull byte[] audioData, int offsetInBytes, int sizeInBytes, int readMode) {
        // readMode is READ_BLOCKING or READ_NON_BLOCKING. In non-blocking mode the count can be
        // smaller than sizeInBytes.
        return audioRecord.read(audioData, offsetInBytes, sizeInBytes, readMode);
    }

    @Override
    public int read(@NonNull short[] audioData, int offsetInShorts, int sizeInShorts) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int read(@NonNull short[] audioData, int offsetInShorts, int sizeInShorts, int readMode) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts, readMode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int read(@NonNull float[] audioData, int offsetInFloats, int sizeInFloats, int readMode) {
        // Float data has no three-argument overload, so a readMode must always be supplied here.
        return audioRecord.read(audioData, offsetInFloats, sizeInFloats, readMode);
    }

    @Override
    public int read(@NonNull ByteBuffer audioBuffer, int sizeInBytes) {
        // AudioRecord requires a direct ByteBuffer for this call. The returned count is in bytes.
        return audioRecord.read(audioBuffer, sizeInBytes);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int read(@NonNull ByteBuffer audioBuffer, int sizeInBytes, int readMode) {
        return audioRecord.read(audioBuffer, sizeInBytes, readMode);
    }

    @Override
    public void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener) {
        // With no Handler, the platform delivers callbacks on the thread that created the
        // AudioRecord, which here is the thread that ran this wrapper's constructor.
        audioRecord.setRecordPositionUpdateListener(listener);
    }

    @Override
    public void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener, Handler handler) {
        audioRecord.setRecordPositionUpdateListener(listener, handler);
    }
}
