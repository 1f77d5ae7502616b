/*
 * Rebuilds binary frames from decrypted TLS packages, keeping one incremental Parser per channel
 * id so that a frame split across packages resumes where it stopped. Each parse call pushes the
 * package bytes through a state machine of flags (type, channel id, length, payload) and adds each
 * finished frame to that parser's queue. Callers read the queue with outs and then call cleanOut,
 * which empties the queue and drops the parser only when it is between frames.
 */
package com.dianping.nvbinarytunnel;

import android.support.annotation.NonNull;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtunnelkit.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

class BinaryFrameParser {
    private final int allowedFrameSize;
    /**
     * Keyed by the channel id passed to parse; an entry stays until cleanOut finds its parser
     * idle.
     */
    private final Map<Integer, Parser> parserMap = new HashMap<>();

    BinaryFrameParser(int allowedFrameSize) {
        this.allowedFrameSize = allowedFrameSize;
    }

    void parse(TlsRPackage tlsRPackage, int channelId) throws Exception {
        Parser parser;
        if (parserMap.containsKey(channelId)) {
            parser = parserMap.get(channelId);
        } else {
            parser = new Parser(allowedFrameSize);
            parserMap.put(channelId, parser);
        }

        parser.parse(tlsRPackage);
    }

    /**
     * Assumes parse has already created a parser for this channel; otherwise get returns null and
     * the call throws NullPointerException.
     */
    Queue<BinaryFrame> outs(int channelId) {
        return parserMap.get(channelId).getOutFrames();
    }

    void cleanOut(int channelId) {
        Parser parser = parserMap.get(channelId);
        if (parser == null) {
            return;
        }
        parser.outFrames.clear();

        // A parser that is partway through a data frame is kept, so the next package for the
        // channel continues that frame.
        if (parser.isEnd()) {
            parserMap.remove(channelId);
        }
    }

    /**
     * Per-channel state machine: the boolean flags record which fields of the current frame are
     * complete, and binaryFrame holds the frame being built, so parsing can stop at any byte and
     * resume on the next package.
     */
    static class Parser {
        private final Queue<BinaryFrame> outFrames;
        private final int allowedSize;

        /**
         * Gathers the variable-length size bytes across calls; it is reset once the length has
         * been decoded.
         */
        private ByteArrayOutputStream baos;
        private boolean typeDone;
        private boolean channelIdDone;
        private boolean lengthDone;
        private boolean atLastByte;
        private boolean payloadDone;
        private boolean parseDone;
        private BinaryFrame binaryFrame;

        Parser(int allowedFrameSize) {
            this.allowedSize = allowedFrameSize;
            this.outFrames = new LinkedList<>();
            this.baos = new ByteArrayOutputStream();

            restoreInitStatus();
        }

        void parse(TlsRPackage tlsRPackage) throws Exception {
            ByteBuffer buffer = tlsRPackage.data();
            while (buffer.hasRemaining()) {
                if (!typeDone) {
                    // The type byte is read unsigned, and only 0 (ping) and 2 (data) are accepted;
                    // a ping has no further bytes, so it is queued at once with a one-byte zero
                    // payload and the loop goes on to the next byte.
                    int flag = buffer.get() & 0xff;
                    if (flag == BinaryFrame.FRAME_TYPE_PING) {
                        binaryFrame = new BinaryFrame(0);
                        binaryFrame.type = BinaryFrame.FRAME_TYPE_PING;
                        binaryFrame.payload = ByteBuffer.wrap(new byte[]{0});
                        outFrames.add(binaryFrame);
                        continue;
                    } else if (flag == BinaryFrame.FRAME_TYPE_DATA) {
                        //DataFrame
                        binaryFrame = new BinaryFrame(tlsRPackage.getReceivedTimestamp());
                        binaryFrame.type = BinaryFrame.FRAME_TYPE_DATA;
                        typeDone = true;
                    } else {
                        BinaryUtil.handleParseFrameError("binary frame flag error", BinaryUtil.ERROR_FRAME_FLAG);
                    }
                }

                // Runs right after a data type byte, and also on later packages for a frame left
                // unfinished, because typeDone stays true between calls.
                if (binaryFrame.type == BinaryFrame.FRAME_TYPE_DATA) {
                    parseDataFrame(buffer);
                }

                // A finished frame gets its elapsed time recorded and is queued, and the state is
                // reset so the next byte is read as a new type byte.
                if (parseDone) {
                    binaryFrame.onFrameReceived();
                    outFrames.add(binaryFrame);
                    restoreInitStatus();
                }
            }
        }

        void parseDataFrame(ByteBuffer buffer) throws Exception {
            if (buffer == null) {
                return;
            }
            // Each step checks its own flag and the bytes remaining, so a package that ends right
            // after the type byte leaves the channel id for the next call.
            if (!channelIdDone && buffer.hasRemaining()) {
                binaryFrame.channelId = buffer.get();
                channelIdDone = true;
            }

            parsePayloadLength(buffer);
            parsePayload(buffer);
        }

        private void parsePayloadLength(ByteBuffer buffer) throws Exception {
            if (lengthDone || !buffer.hasRemaining()) {
                return;
            }
            // If the buffer runs out before the last length byte, atLastByte stays false and the
            // partial bytes wait in baos.
            prepareVariableBlockData(buffer);
            if (atLastByte) {
                atLastByte = false;

                // add payload length into DataFrame
                binaryFrame.payloadLength = decodeVaryBlock(baos.toByteArray());
                baos.reset();
                // The payload buffer is allocated from the decoded length, with allowedSize passed
                // as the limit, and parsePayload then fills it.
                binaryFrame.payload = IOUtils.allocateBuffer(binaryFrame.payloadLength, allowedSize);
                binaryFrame.payload.clear();
                lengthDone = true;
            }
        }

        private void parsePayload(ByteBuffer buffer) {
            // A zero-length payload gets past this check even with no input left, so such a frame
            // completes right after its length field.
            if (parseDone || !lengthDone || (!buffer.hasRemaining() && binaryFrame.payload.hasRemaining())) {
                return;
            }

            // Moves bytes from the package into the payload; the frame is done only once the
            // payload has no space left, and flip then makes it ready for reading.
            IOUtils.move(buffer, binaryFrame.payload);
            if (!binaryFrame.payload.hasRemaining()) {
                binaryFrame.payload.flip();
                payloadDone = true;
                parseDone = true;
            }
        }

        // Collects length bytes until one without the continuation bit (0x80) is read
        private void prepareVariableBlockData(ByteBuffer buffer) throws Exception {
            if (buffer == null && !buffer.hasRemaining()) {
                return;
            }

            byte b;
            do {
                b = buffer.get();
                baos.write(b);
                // Caps the length field at four bytes.
                if (baos.size() > 4) {
                    BinaryUtil.handleParseFrameError("Variable block oversize", BinaryUtil.ERROR_VARY_BLOCK_SIZE);
                }
            } while (buffer.hasRemaining() && ((b & 0x80) != 0));

            // Only a byte with the high bit clear ends the field; if the loop stopped because
            // input ran out, the field is still open.
            if ((b & 0x80) == 0) {
                atLastByte = true;
            }
        }

        /**
         * Decodes little-endian base-128: each byte adds its low 7 bits times 128 raised to its
         * index. For example, bytes 0xC1 0x02 give 65 + 2 * 128 = 321.
         */
        private int decodeVaryBlock(@NonNull byte[] origin) throws Exception {
            int value = 0;

            int len = origin.length;
            // The 1000 0000 b is 0x80
            int multiplier = 1;
            int encodedByte;

            for (int i = 0; i < len; i++) {
                encodedByte = origin[i];
                value += ((encodedByte & 0x7f) * multiplier);

                multiplier *= 128;
                if (multiplier > 268435456) {
                    BinaryUtil.handleParseFrameError("Frame length too long", BinaryUtil.ERROR_VARY_BLOCK_OVERSIZE);
                }
            }

            return value;
        }

        /**
         * atLastByte is left alone here because parsePayloadLength clears it when it uses the
         * length.
         */
        private void restoreInitStatus() {
            typeDone = false;
            channelIdDone = false;
            lengthDone = false;
            payloadDone = false;
            parseDone = false;

            binaryFrame = null;
        }

        Queue<BinaryFrame> getOutFrames() {
            return outFrames;
        }

        /**
         * True when no frame is in progress, so the parser can be dropped without losing buffered
         * bytes.
         */
        boolean isEnd() {
            return !typeDone;
        }
    }
}
