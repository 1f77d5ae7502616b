/*
 * One instance records one video file at a time. setVideoPath() gives the target, and the first
 * video format passed to addTrack() creates and starts a MediaMuxer. release() stops and frees the
 * muxer and resets the state so a new recording can begin. Calls with isVideo false are ignored,
 * and every method but setVideoPath() is synchronized.
 */
package com.meituan.android.yoda.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.meituan.android.yoda.monitor.log.LogTracker;

import java.nio.ByteBuffer;

/**
 * Writes the encoded verification video into an MP4 file. The muxer starts once the video track
 * is added; samples before that are dropped.
 */
public final class MediaUtil {
    private static final String TAG = "MediaUtil";

    private String mVideoPath;
    private MediaMuxer mMuxer;
    private int mVideoTrack = -1;
    private boolean mStarted;

    /**
     * Returns a new instance on each call, not a shared one.
     */
    public static MediaUtil getDefault() {
        return new MediaUtil();
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public synchronized void addTrack(MediaFormat format, boolean isVideo) {
        // setVideoPath() must come first; a second video format after a successful start is
        // ignored.
        if (!isVideo || mVideoTrack >= 0 || mVideoPath == null) {
            return;
        }
        try {
            mMuxer = new MediaMuxer(mVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mVideoTrack = mMuxer.addTrack(format);
            // MediaMuxer accepts no tracks after start(), so the file holds this single video
            // track.
            mMuxer.start();
            mStarted = true;
        } catch (Exception e) {
            LogTracker.trace(TAG, "addTrack, exception = " + e.getMessage(), true);
        }
    }

    public synchronized boolean isAddVideoTrack() {
        return mVideoTrack >= 0;
    }

    public synchronized void putStrem(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isVideo) {
        if (!isVideo || !mStarted || buffer == null || info == null || info.size <= 0) {
            return;
        }
        try {
            mMuxer.writeSampleData(mVideoTrack, buffer, info);
        } catch (Exception e) {
            LogTracker.trace(TAG, "putStrem, exception = " + e.getMessage(), true);
        }
    }

    public synchronized void release() {
        try {
            if (mMuxer != null) {
                // stop() runs only after a successful start(), in its own try so that release()
                // still runs if stop() throws.
                if (mStarted) {
                    try {
                        mMuxer.stop();
                    } catch (Exception e) {
                        LogTracker.trace(TAG, "release stop, exception = " + e.getMessage(), true);
                    }
                }
                mMuxer.release();
            }
        } catch (Exception e) {
            LogTracker.trace(TAG, "release, exception = " + e.getMessage(), true);
        } finally {
            // Reset even on failure, so the same instance can record again.
            mMuxer = null;
            mStarted = false;
            mVideoTrack = -1;
        }
    }
}
