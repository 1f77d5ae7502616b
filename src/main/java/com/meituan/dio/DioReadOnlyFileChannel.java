/*
 * Exposes one entry of a dio container as a read-only FileChannel by mapping entry offsets 0 to
 * size-1 onto the window starting at the entry's address in a shared container channel. Relative
 * reads use and advance the container channel's own position, which the constructor moves to the
 * entry start, so anyone else moving that shared position changes where the next relative read
 * begins. Each read trims the destination buffers so no byte past the entry is returned, and
 * entries flagged for data guarding have the bytes they received XORed with a fixed byte. Writing,
 * truncating, forcing, transferFrom and mapping are refused, and closing this channel closes the
 * container channel.
 */
package com.meituan.dio;

import com.meituan.dio.utils.XorUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * dio文件中单个条目的只读通道
 */
public class DioReadOnlyFileChannel extends FileChannel {

    /**
     * dio文件的管理channel
     */
    protected final FileChannel mFileChannel;

    /**
     * dio文件中的文件索引项
     */
    protected final DioEntry mDioEntry;

    /**
     * 对应文件长度
     */
    protected final int mLimitLength;

    /**
     * 对应文件在dio文件中的起始地址
     */
    protected final int mLimitStart;

    /**
     * DioReadOnlyFileChannel的默认构造函数
     *
     * @param fileChannel dio文件的管理channel, 不能为null
     * @param dioEntry dio文件中的文件索引项, 不能为null
     * @throws IOException
     */
    DioReadOnlyFileChannel(FileChannel fileChannel, DioEntry dioEntry) throws IOException {
        // Both arguments are dereferenced right away, so a null fails here instead of at the first
        // read.
        if (fileChannel == null || dioEntry == null) {
            throw new NullPointerException();
        }
        this.mFileChannel = fileChannel;
        this.mDioEntry = dioEntry;

        int start = dioEntry.getAddress();
        int limit = dioEntry.getSize();

        if (limit < 0) {
            throw new IllegalArgumentException("The param is not illegal");
        }
        // For a non-negative address the shared channel is moved to the entry start, so the first
        // relative read begins at entry offset 0; a negative address is taken as 0 without moving
        // the channel.
        int tempStart;
        if (start < 0) {
            tempStart = 0;
        } else {
            //移动文件指针
            mFileChannel.position(start);
            tempStart = start;
        }
        this.mLimitStart = tempStart;
        this.mLimitLength = limit;
    }

    @Override
    public int read(ByteBuffer buffer) throws IOException {
        // The relative position is the shared position minus the entry start; an entry at address
        // 100 with size 50 and shared position 130 gives 30, leaving 20 bytes. A shared position
        // before the entry is an error, and one at or past its end returns -1.
        long currentPosition = mFileChannel.position() - mLimitStart;
        if (currentPosition < 0) {
            throw new IllegalArgumentException("Negative position");
        } else if (currentPosition >= mLimitLength) {
            return -1;
        }

        // 设置byteBuffer的当前位置和限制位置
        limitByteBuffer(buffer, currentPosition);

        // Because the buffer was trimmed, the container read cannot cross into the next entry;
        // with 64 bytes free in the example above, at most 20 are read.
        int read = mFileChannel.read(buffer);
        if (mDioEntry.getFlag().isGuardData()) {
            // The bytes just read end at the buffer's new position, so position minus read is
            // where they start, and only those bytes are XORed.
            XorUtil.xor(buffer, buffer.position() - read, read, (byte) -85);
        }
        return read;
    }

    /**
     * Only shrinks the buffer's limit, never grows it, and the trimmed limit stays in place after
     * the read returns. Example: with position 10, limit 74 and 20 entry bytes left, the limit
     * becomes 30.
     */
    private void limitByteBuffer(ByteBuffer buffer, long currentPosition) {
        int bufferStart = buffer.position();
        int bufferRemaining = buffer.limit() - bufferStart;
        long localRemaining = mLimitLength - currentPosition;
        // When the free space already fits, the buffer is left alone; the Buffer cast below binds
        // the call to Buffer.limit rather than the ByteBuffer override present in newer JDKs.
        if (bufferRemaining <= localRemaining) {
            return;
        }
        ((Buffer) buffer).limit((int) (localRemaining + bufferStart));
    }

    @Override
    public long read(ByteBuffer[] byteBuffers, int offset, int length) throws IOException {
        // Scatter-read bounds check, written as a subtraction so that offset + length cannot
        // overflow int.
        if (offset < 0 || length < 0 || offset > byteBuffers.length - length) {
            throw new IndexOutOfBoundsException();
        }

        long currentPosition = mFileChannel.position() - mLimitStart;
        if (currentPosition < 0) {
            throw new IllegalArgumentException("Negative position");
        } else if (currentPosition >= mLimitLength) {
            return -1;
        }

        // The remaining entry bytes are handed out across the buffers in order. With 100 left and
        // buffers holding 60 and 80 free bytes, the first is untouched and the second is limited
        // to 40; any later buffer gets a limit equal to its position.
        long localRemaining = mLimitLength - currentPosition;
        // Start positions are saved so the XOR pass covers exactly the bytes each buffer received,
        // since the total read count alone cannot say how it was split.
        final int[] originalPositions = new int[length];
        for (int i = offset; i < offset + length; i++) {
            ByteBuffer buffer = byteBuffers[i];
            int bufferStart = buffer.position();
            originalPositions[i - offset] = bufferStart;
            long bufferRemaining = buffer.limit() - bufferStart;
            if (localRemaining >= bufferRemaining) {
                localRemaining -= bufferRemaining;
            } else {
                ((Buffer) buffer).limit((int) (localRemaining + bufferStart));
                localRemaining = 0;
            }
        }

        long read = mFileChannel.read(byteBuffers, offset, length);
        // Each buffer's newly filled span runs from its saved start to its current position, so
        // the XOR is applied buffer by buffer.
        if (mDioEntry.getFlag().isGuardData()) {
            for (int i = offset; i < offset + length; i++) {
                ByteBuffer buffer = byteBuffers[i];
                int bufferStart = originalPositions[i - offset];
                XorUtil.xor(buffer, bufferStart, buffer.position() - bufferStart, (byte) -85);
            }
        }

        return read;
    }

    @Override
    public int read(ByteBuffer buffer, long position) throws IOException {
        // This overload takes an entry-relative position and, as FileChannel defines it, leaves
        // the shared channel position unchanged; a position at or past the end returns -1.
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        } else if (position >= mLimitLength) {
            return -1;
        }

        limitByteBuffer(buffer, position);

        // Converted only after the bounds check, so the container offset is address plus position,
        // e.g. 100 + 30 = 130.
        position = absPos2RealPos(position);
        int read = mFileChannel.read(buffer, position);
        if (mDioEntry.getFlag().isGuardData()) {
            XorUtil.xor(buffer, buffer.position() - read, read, (byte) -85);
        }
        return read;
    }

    @Override
    public int write(ByteBuffer buffer) throws IOException {
        // Every write-style method throws NonWritableChannelException, the same exception a
        // FileChannel opened only for reading throws.
        throw new NonWritableChannelException();
    }

    @Override
    public long write(ByteBuffer[] byteBuffers, int offset, int length) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public int write(ByteBuffer buffer, long position) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public long position() throws IOException {
        // Reports the shared position relative to the entry start. The result may exceed size,
        // after which reads return -1.
        long position = mFileChannel.position();
        if (position < mLimitStart) {
            throw new IndexOutOfBoundsException("position is out of bounds");
        }
        return position - mLimitStart;
    }

    @Override
    public FileChannel position(long position) throws IOException {
        // Not clamped to size: positioning past the entry end makes later relative reads return
        // -1, while a negative position throws IllegalArgumentException.
        mFileChannel.position(absPos2RealPos(position));
        return this;
    }

    @Override
    public long size() throws IOException {
        // 返回索引项对应文件的长度
        return mLimitLength;
    }

    @Override
    public FileChannel truncate(long size) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public void force(boolean metaData) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public long transferTo(long position, long count, final WritableByteChannel target) throws IOException {
        // Unlike read, a start at or past the end reports 0 bytes transferred, and count is cut to
        // the bytes left in the entry.
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        } else if (position >= mLimitLength) {
            return 0;
        }

        // Unguarded data goes straight from the container to the target.
        if (!mDioEntry.getFlag().isGuardData()) {
            return mFileChannel.transferTo(absPos2RealPos(position), assertSize(position, count), target);
        }

        // Guarded data passes through a wrapper channel that XORs each chunk before forwarding it
        // to the target.
        return mFileChannel.transferTo(absPos2RealPos(position), assertSize(position, count),
                new WritableByteChannel() {

                    @Override
                    public int write(ByteBuffer byteBuffer) throws IOException {
                        // Copies at most count bytes of the chunk into a new array, XORs them and
                        // returns the target's written count, which the container transfer counts
                        // as transferred.
                        byte[] bytes = new byte[(int) Math.min(byteBuffer.remaining(), count)];
                        byteBuffer.get(bytes);
                        XorUtil.xor(bytes, (byte) -85);
                        return target.write(ByteBuffer.wrap(bytes));
                    }

                    @Override
                    public boolean isOpen() {
                        // The wrapper's open state and closing are delegated to the target.
                        return target.isOpen();
                    }

                    @Override
                    public void close() throws IOException {
                        target.close();
                    }
                });
    }

    @Override
    public long transferFrom(ReadableByteChannel readableByteChannel, long position, long count) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public MappedByteBuffer map(MapMode mode, long position, long size) throws IOException {
        // Mapping is refused for every mode, read-only included.
        throw new UnsupportedOperationException();
    }

    @Override
    public FileLock lock(long position, long size, boolean shared) throws IOException {
        // A start past the end is moved to the last byte, so with size 10 a position of 15 becomes
        // 9 and assertSize then limits the locked length to 1 byte. For an empty entry the
        // position stays as given and the length becomes 0.
        if (position >= mLimitLength && mLimitLength > 0) {
            position = mLimitLength - 1;
        }
        return mFileChannel.lock(absPos2RealPos(position), assertSize(position, size), shared);
    }

    @Override
    public FileLock tryLock(long position, long size, boolean shared) throws IOException {
        // Same clamping as lock, passed to the non-blocking tryLock of the container channel.
        if (position >= mLimitLength && mLimitLength > 0) {
            position = mLimitLength - 1;
        }
        return mFileChannel.tryLock(absPos2RealPos(position), assertSize(position, size), shared);
    }

    /**
     * 将条目内的相对地址转为在dio文件中的绝对地址
     */
    private long absPos2RealPos(long position) {
        // Entry-relative positions for positional reads, transfers, locks and position(long) go
        // through here, so negative values fail before reaching the container channel.
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        } else {
            return mLimitStart + position;
        }
    }

    /**
     * 将长度限制在条目从position起的剩余范围内
     *
     * @param position 条目内的起始地址
     * @param size 请求的长度，不能为负
     * @return 可用的最大长度
     */
    private long assertSize(long position, long size) {
        // Example with size 10: position 4 and a request of 100 returns 6, while position 12
        // returns 0.
        if (size < 0) {
            throw new IllegalArgumentException("Negative size");
        }
        if (position >= mLimitLength) {
            return 0;
        } else if (size > mLimitLength - position) {
            return mLimitLength - position;
        }
        return size;
    }

    /**
     * 关闭管理器对应的文件流
     *
     * @throws IOException
     */
    @Override
    protected void implCloseChannel() throws IOException {
        // Closes the container channel itself, so any other reader sharing that channel is closed
        // as well.
        mFileChannel.close();
    }
}
