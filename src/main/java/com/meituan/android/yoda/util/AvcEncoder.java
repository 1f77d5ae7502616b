/*
 * Encodes camera preview frames to H.264 with MediaCodec and passes the encoded samples to
 * MediaUtil, which receives the video path, the track format and the sample data. Frames enter
 * through putYUVData into a static queue capped at ten. A worker thread started by
 * StartEncoderThread takes each frame, rotates it by 270 degrees and swaps its chroma bytes from
 * NV21 to NV12 order. It then queues the frame with a timestamp from its frame index and drains
 * whatever output is ready. The constructor must run first because it creates and starts the
 * codec, and StartEncoderThread must run before StopThread because it assigns mMediaUtil, which
 * StopThread releases after stopping the codec.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AvcEncoder {

    private static final String TAG = "MeidaCodec";
    /**
     * Capacity of YUVQueue, and also the size at which putYUVData drops the oldest frame.
     */
    private static int yuvqueuesize = 10;
    /**
     * Static, so every encoder instance reads and writes the same queue of raw frames.
     */
    public static ArrayBlockingQueue<byte[]> YUVQueue = new ArrayBlockingQueue<byte[]>(yuvqueuesize);
    private static String h264File = "temp.h264";
    private static String mp4File = "temp.mp4";

    private MediaCodec mediaCodec;
    /**
     * Volatile because the worker thread polls it while StopThread clears it from another thread.
     */
    public volatile boolean isRuning = false;

    /**
     * Size of each incoming frame before rotation; the worker sizes its conversion buffers from
     * these.
     */
    int m_width;
    int m_height;
    int m_framerate;
    /**
     * Holds the most recent codec-config buffer from the encoder and is replaced each time a new
     * one arrives.
     */
    public byte[] configbyte;

    private BufferedOutputStream outputStream;

    private MediaUtil mMediaUtil;

    private WeakReference<Context> contextWeakReference;

    public AvcEncoder(@NonNull WeakReference<Context> context, int width, int height, int framerate, int bitarte) {

        contextWeakReference = context;

        m_width = width;
        m_height = height;
        m_framerate = framerate;

        // Width and height are swapped because every frame is rotated 270 degrees before encoding,
        // so a 640x480 input is encoded as 480 wide by 640 tall.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", height, width);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, getSupportColorFormat());
        // Bit rate is five times the pixel count, e.g. 640x480 gives 1,536,000 bits per second.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 5);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        // Requests a key frame every second.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If creating the encoder failed, the codec stays null and is neither configured nor
        // started.
        if (mediaCodec != null) {
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        }
        // Runs after codec setup and removes an old temp.h264 left in the storage area.
        createfile();
    }

    /**
     * 获取支持的色彩格式
     *
     * @return 色彩格式
     */
    private int getSupportColorFormat() {
        // Picks the first codec that is an encoder and lists video/avc among its types. It returns
        // that codec's first color format that is YUV 420 semi-planar or planar; if the codec
        // lists neither, semi-planar is returned as the default.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                int j = 0;
                for (; !isFound && j < type.length(); j++) {
                    if (type.equals("video/avc")) {
                        Log.d(TAG, "found");
                        isFound = true;
                        break;
                    }
                }
                if (isFound) {
                    codecInfo = info;
                    break;
                }
            }
        }
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                .getCapabilitiesForType("video/avc");
        // Formats are tried in the codec's own order, so a codec listing planar before semi-planar
        // yields planar.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            Log.d(TAG, "MediaCodecInfo COLOR FORMAT :" + capabilities.colorFormats[i]);
            if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    || capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                return capabilities.colorFormats[i];
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /**
     * 添加yuv数据到队列里面
     *
     * @param data yuv数据
     * @param length 未使用
     */
    public void putYUVData(byte[] data, int length) {
        try {
            // When the queue is full the oldest frame is dropped first, so the worker always sees
            // the latest ten; e.g. an eleventh call polls the head frame, then adds the new one.
            if (YUVQueue.size() >= yuvqueuesize) {
                YUVQueue.poll();
            }
            // add throws if another caller filled the queue between the size check and here; the
            // empty catch then drops this frame without notice.
            YUVQueue.add(data);
        } catch (Exception e) {
        }
    }

    /**
     * 创建目录并删除旧的h264文件
     */
    private void createfile() {
        try {
            // Runs only while the context is still alive; otherwise no directory is created and
            // nothing is deleted.
            if (null != contextWeakReference && null != contextWeakReference.get()) {
                File dirFile = CIPStorageCenter.requestFilePath(contextWeakReference.get(), "yodaVerify/facedetection", null);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // The file is looked up in the parent of the requested directory, not inside it.
                File file = new File(dirFile.getParent(), h264File);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Timeout in microseconds for each dequeueOutputBuffer call, so one wait lasts at most 12 ms.
     */
    private int TIMEOUT_USEC = 12000;


    /**
     * The codec calls share one try; mMediaUtil.release runs even if stop or release fails.
     */
    private void StopEncoder() {
        try {
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMediaUtil.release();
        }
    }

    public void StopThread() {
        // Clearing the flag first ends the worker loop at its next check; the codec is stopped
        // right away, without waiting for the current pass to finish.
        isRuning = false;
        try {
            StopEncoder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开启编码线程
     */
    public void StartEncoderThread(String path) {
        // The shared MediaUtil gets the target path before the worker starts, because the worker
        // adds tracks and samples to it.
        mMediaUtil = MediaUtil.getDefault();
        mMediaUtil.setVideoPath(path);
        isRuning = true;
        Thread EncoderThread = Jarvis.newThread("yoda_voice_record", (() -> {
            byte[] input = null;
            // 帧序号，用于计算时间戳
            long generateIndex = 0;
            //  是否已经有了关键帧
            boolean isAddkeyFrame = false;

            // input is cleared on every pass. After the first frame, an empty queue feeds no
            // input but the output is still drained, and the sleep happens only before any frame
            // has arrived.
            while (isRuning) {
                input = null;

                //访问YUV队列
                if (YUVQueue != null && YUVQueue.size() > 0) {
                    //从缓冲区头部取出一个元素
                    input = YUVQueue.poll();
                    int width = m_width;
                    int height = m_height;
                    // NV12 output buffer: a full luma plane plus half as many chroma bytes, e.g.
                    // 640x480 gives 307,200 + 153,600 = 460,800 bytes.
                    byte[] yuv420sp = new byte[width * height * 3 / 2];

                    /*
                    *旋转变为竖屏
                    **/
                    try {

                        // After rotation the frame is height wide and width tall. The chroma swap
                        // below depends only on width times height, so passing the unrotated sizes
                        // still covers the whole frame.
                        input = rotateYUV420Degree270(input, width, height);

                        NV21ToNV12Simple(input, yuv420sp, m_width, m_height);

                        input = yuv420sp;

                    } catch (Exception e) {
                        // On failure the error is printed and traced, and input keeps its last
                        // assigned value, which is still fed to the codec below.
                        e.printStackTrace();
                        LogTracker.trace(TAG, e.getMessage(), true);
                    }

                }
                if (input != null || generateIndex > 0) {
                    try {
                        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

                        // 括号内的参数单位微秒，-1表示无限等待，0表示立刻返回，然后返回如果当前无可用的 buffer 返回 -1
                        int inputBufferIndex = input != null ? mediaCodec.dequeueInputBuffer(-1) : -1;

                        if (inputBufferIndex >= 0) {
                            // Uses the index before it is incremented, so the first frame gets
                            // frame index 0.
                            final long timeStamp = computePresentationTime(generateIndex);

                            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                            inputBuffer.clear();
                            // put throws if the frame is larger than the codec's input buffer;
                            // that error reaches the Throwable catch and the frame is lost.
                            inputBuffer.put(input);
                            // Flags are 0, so no end-of-stream is signalled here.
                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, timeStamp, 0);
                            // pts是指时间戳，影响视频速度
                            generateIndex += 1;
                        }

                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // 编码后的数据信息保存在bufferInfo中，
                        // flags == BUFFER_FLAG_CODEC_CONFIG/BUFFER_FLAG_KEY_FRAME
                        int outputBufferIndex;

                        // The drain repeats while real buffer indexes come back. TRY_AGAIN_LATER,
                        // OUTPUT_BUFFERS_CHANGED and OUTPUT_FORMAT_CHANGED are all negative, so
                        // any of them ends this pass.
                        do {
                            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                //暂无可用的输出数据
                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                //21以前使用
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    // Before API 21, output buffers are read from this array, so
                                    // it must be refreshed when the codec replaces it.
                                    outputBuffers = mediaCodec.getOutputBuffers();
                                }
                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // Inside a lambda, this is the AvcEncoder, so this lock and the
                                // one below guard addTrack with the same monitor.
                                synchronized (this) {
                                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                                    mMediaUtil.addTrack(newFormat, true);
                                }
                            } else {

                                // Adds the track from the current output format if no
                                // format-changed event has done so before the first sample.
                                if (!mMediaUtil.isAddVideoTrack()) {
                                    //MediaFormat直接从MediaCodec获得了
                                    synchronized (AvcEncoder.this) {
                                        MediaFormat newFormat = mediaCodec.getOutputFormat();
                                        mMediaUtil.addTrack(newFormat, true);
                                    }
                                }
                                ByteBuffer outputBuffer = null;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    outputBuffer = outputBuffers[outputBufferIndex];
                                } else {
                                    outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                                }
                                // On API 19 and lower, restricts the buffer to the valid bytes
                                // that bufferInfo reports.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                    outputBuffer.position(bufferInfo.offset);
                                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                }
                                boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                //从提取第一个关键帧开始，后面的所有数据才放入编码管道
                                if (isKeyFrame) {
                                    Log.i(TAG, "\u7f16\u7801\u6df7\u5408,\u89c6\u9891\u5173\u952e\u5e27\u6570\u636e(I\u5e27)");
                                    mMediaUtil.putStrem(outputBuffer, bufferInfo, true);
                                    isAddkeyFrame = true;
                                } else if (isAddkeyFrame) {
                                    //继续添加后面的普通帧
                                    Log.i(TAG, "\u7f16\u7801\u6df7\u5408,\u89c6\u9891\u666e\u901a\u5e27\u6570\u636e(B\u5e27,P\u5e27)" + bufferInfo.size);
                                    mMediaUtil.putStrem(outputBuffer, bufferInfo, true);
                                }

                                // Copies the sample bytes out of the codec buffer before it is
                                // released below.
                                final byte[] outData = new byte[bufferInfo.size];
                                outputBuffer.get(outData);
                                //记录pps和sps
                                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                    configbyte = new byte[bufferInfo.size];
                                    configbyte = outData;
                                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                                    byte[] keyframe = new byte[bufferInfo.size + configbyte.length];
                                    System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                                    System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                                }

                                //释放输出缓冲
                                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                            }
                        } while (outputBufferIndex >= 0);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
        EncoderThread.start();
    }

    /**
     * Copies the luma plane unchanged, then swaps each interleaved V/U byte pair into U/V order.
     * For a 4x2 frame iSize is 8 and chroma occupies bytes 8 to 11: nv12[8]=nv21[9],
     * nv12[9]=nv21[8], nv12[10]=nv21[11], nv12[11]=nv21[10].
     */
    private void NV21ToNV12Simple(byte[] nv21, byte[] nv12, int width, int height) {
        if (nv21 == null || nv12 == null) return;
        int iSize;
        iSize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, iSize);
        // iSize / 2 is the size of the chroma plane, so stepping by two covers every pair.
        for (int i = 0; i < iSize / 2; i += 2) {
            nv12[iSize + i] = nv21[i + iSize + 1];
            nv12[iSize + i + 1] = nv21[i + iSize];
        }
    }

    private void NV21ToNV12Rotate90(byte[] nv21, byte[] nv12, int width, int height) {
        if (nv21 == null || nv12 == null) return;

        int nFrameSize = width * height;

        int k = 0;
        for (int col = width; col > 0; col--) {
            for (int row = height; row > 0; row--) {
                nv12[k] = nv21[width * row - col];
                k++;
            }
        }

        int offset = height;
        int index = nFrameSize;
        while (index < nFrameSize * 3 / 2) {
            for (int j = 0; j < width / 2; j++) {
                int pos = nFrameSize + offset + j * height;
                nv12[pos - 2] = nv21[index + 1];
                nv12[pos - 1] = nv21[index];
                index += 2;
            }
            offset -= 2;
        }
    }

    //YUV420sp格式数据进行旋转270度
    private byte[] rotateYUV420Degree270(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null) {
            return null;
        }
        int nWidth = width;
        int nHeight = height;
        // Output is height wide and width tall. Source columns are read right to left, each from
        // top to bottom, so output row r is source column width-1-r. For a 4x2 frame the first
        // output bytes are src[3], src[7], then src[2], src[6].
        int nFrameSize = nWidth * nHeight;
        int nPos = 0;
        byte[] yuv = new byte[nFrameSize * 3 / 2];
        for (int j = nWidth - 1; j >= 0; j--) {
            for (int i = 0; i < nHeight; i++) {
                int index = (i * nWidth + j);
                // On a short input the column stops early and the remaining output bytes stay
                // zero.
                if (index < yuv420sp.length) {
                    yuv[nPos++] = yuv420sp[index];
                } else {
                    break;
                }
            }
        }
        // Chroma is walked the same way in V/U pairs: for each pair of columns from the right,
        // every chroma row contributes the byte at j-1 and then the byte at j, which keeps the
        // NV21 byte order.
        for (int j = nWidth - 1; j > 0; j -= 2) {
            for (int i = 0; i < nHeight / 2; i++) {
                int index = nFrameSize + i * nWidth;
                int index2 = nFrameSize + i * nWidth + j;
                if ((index + j - 1) < yuv420sp.length) {
                    yuv[nPos++] = yuv420sp[index + j - 1];
                } else {
                    break;
                }
                if ((index2) < yuv420sp.length) {
                    yuv[nPos++] = yuv420sp[index2];
                } else {
                    break;
                }
            }
        }
        return yuv;
    }

    /**
     * Generates the presentation time for frame N, in microseconds.
     */
    private final long computePresentationTime(long frameIndex) {
        // Adds 132 microseconds to the frame's offset at the configured rate, using long
        // arithmetic; at 30 fps frame 3 gives 132 + 3,000,000 / 30 = 100,132. A framerate of 0
        // throws ArithmeticException.
        return 132 + frameIndex * 1000000 / m_framerate;
    }
}
