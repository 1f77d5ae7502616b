/*
 * Contract that follows android.media.AudioRecord method for method, so code holding an
 * MtAudioRecord records through the same calls. The platform order applies: check getState, then
 * startRecording, then read repeatedly, then stop, and release last.
 */
package com.meituan.android.privacy.interfaces;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaSyncEvent;
import android.os.Handler;
import android.support.annotation.NonNull;
import java.nio.ByteBuffer;

/**
 * Guarded AudioRecord as the privacy layer hands it out (DefAudioRecord is its default).
 */
public interface MtAudioRecord {

    void startRecording() throws IllegalStateException;

    void startRecording(MediaSyncEvent syncEvent);

    void stop() throws IllegalStateException;

    void release();

    /**
     * getState reports whether initialization succeeded; getRecordingState reports whether
     * recording is currently running.
     */
    int getState();

    int getSampleRate();

    int getAudioSource();

    int getAudioFormat();

    int getAudioSessionId();

    int getRecordingState();

    AudioFormat getFormat();

    int read(byte[] audioData, int offsetInBytes, int sizeInBytes);

    /**
     * readMode is AudioRecord.READ_BLOCKING or READ_NON_BLOCKING; a non-blocking read may return
     * fewer values than asked, including 0.
     */
    int read(@NonNull byte[] audioData, int offsetInBytes, int sizeInBytes, int readMode);

    int read(@NonNull short[] audioData, int offsetInShorts, int sizeInShorts);

    int read(@NonNull short[] audioData, int offsetInShorts, int sizeInShorts, int readMode);

    /**
     * Returns the count read or a negative platform error code; as on AudioRecord, the float form
     * exists only with a readMode.
     */
    int read(@NonNull float[] audioData, int offsetInFloats, int sizeInFloats, int readMode);

    int read(@NonNull ByteBuffer audioBuffer, int sizeInBytes);

    int read(@NonNull ByteBuffer audioBuffer, int sizeInBytes, int readMode);

    void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener);

    void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener, Handler handler);
}
