/*
 * Sends queued UDP packets to a broadcast address on one port from a background thread. Callers
 * hand packets to send, which starts the thread when needed and puts them on a queue. run
 * registers an unbound non-blocking channel for writes and takes one packet per ready key from the
 * queue. After quit, run keeps going until the queue is empty. If an IOException occurs, run opens
 * a new selector and channel and starts again.
 */
package com.sankuai.ng.common.discover;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于Java NIO
 * <p>
 * 广播发送器Sender
 * <p>
 * As for the 'DatagramBroadcastSender' we must implement the
 * 'Runnable' interface since the process may block the main thread. Therefore,
 * you have to run it in another thread. The 'mQuit' is used to control the loop
 * and when exit. The packet to be sent will be cached in a blocking queue and
 * will be sent in the broadcast loop also in the background.
 */
public final class DatagramBroadcastSender implements Runnable {
    
    /**
     * Read once when the class loads; the default is the limited broadcast address. getByName
     * resolves it again for each packet.
     */
    private static final String BROADCAST_IP   = System.getProperty("horai.announce.address", "255.255.255.255");
    
    private static final String TAG            = DatagramBroadcastSender.class.getSimpleName();
    
    private AtomicBoolean      mQuit;
    
    private AtomicBoolean      mStarted;
    
    private int                mPort;
    
    /**
     * Unbounded queue, so offer never rejects on capacity; packets wait here until the send loop
     * polls them.
     */
    private BlockingQueue<DatagramPacket> mPackets;
    
    /**
     * Published so quit can wake the selector from another thread.
     */
    private Selector           mSelector;
    
    public DatagramBroadcastSender(int port) {
        this.mPort = port;
        mQuit = new AtomicBoolean(false);
        mStarted = new AtomicBoolean(false);
        mPackets = new LinkedBlockingQueue<>();
    }
    
    /**
     * 发送方法
     */
    public void send(DatagramPacket packet) {
        if (packet == null) {
            return;
        }
        // Lazy start: the first send launches the thread, and packets queued before it is running
        // are sent once it is.
        if (!mStarted.get()) {
            start();
        }
        mPackets.offer(packet);
    }
    
    /**
     * 启动
     */
    public void start() {
        if (mStarted.compareAndSet(false, true)) {
            // Run itself in the background
            Schedulers.newThread().execute(this);
        }
    }
    
    @Override
    public void run() {
        while (!mQuit.get()) {
            DatagramChannel dc = null;
            Selector selector = null;
            try {
                selector = Selector.open();
                mSelector = selector;
                dc = DatagramChannel.open();
                // Enables SO_BROADCAST so the socket may send to a broadcast address.
                dc.socket().setBroadcast(true);
                dc.configureBlocking(false);
                // 注册为可以写状态，如果当前mQuit == true且mPackets为空时则退出
                dc.register(mSelector, SelectionKey.OP_WRITE);
                // A UDP channel is nearly always writable, so select returns at once. Each pass
                // polls the queue, which may be empty, and the loop only leaves once quit is set
                // and the queue is drained.
                while (!mQuit.get() || mPackets.size() > 0) {
                    // 查询可以进行IO操作的管道
                    int num = mSelector.select();
                    if (num > 0) {
                        // 得到SelectionKey集合并遍历处理
                        Iterator<SelectionKey> ir = mSelector.selectedKeys().iterator();
                        while (ir.hasNext()) {
                            SelectionKey key = ir.next();
                            if (key.isWritable()) {
                                // poll returns null when the queue is empty, and then nothing is
                                // sent on this pass.
                                DatagramPacket packet = mPackets.poll();
                                if (packet != null) {
                                    DatagramChannel datagramChannel = (DatagramChannel) key.channel();
                                    // Wraps the whole data array and ignores the packet's offset
                                    // and length. The packets built by DeviceRegisterAgent have a
                                    // length equal to their array size.
                                    ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
                                    InetAddress address = InetAddress.getByName(BROADCAST_IP);
                                    // The channel is unbound, so the first send binds it to an
                                    // ephemeral local port; the destination port is mPort.
                                    datagramChannel.send(buffer, new InetSocketAddress(address, mPort));
                                }
                            }
                            ir.remove();
                        }
                    }
                }
            } catch (IOException e1) {
                // Unlike the receiver, the outer loop retries at once with no wait.
                LogHelper.d(TAG, StringUtils.getStackTraceString(e1));
            } finally {
                if (selector != null) {
                    try {
                        selector.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (dc != null) {
                    try {
                        dc.close();
                    } catch (IOException ioE) {
                        ioE.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 退出方法
     */
    public void quit() {
        // Setting the flag does not drop queued packets; the send loop still drains them before
        // leaving.
        mQuit.set(true);
        mStarted.set(false);
        if (mSelector != null && mSelector.isOpen()) {
            mSelector.wakeup();
            mSelector = null;
        }
    }
}
