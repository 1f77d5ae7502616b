/*
 * Listens for UDP datagrams on one port on a background thread and passes each one to every
 * registered listener. start launches run at most once until quit is called. run opens a
 * non-blocking channel and a selector, then waits for reads; on an IOException it closes both,
 * waits a second and opens them again. Each datagram is copied into a right-sized DatagramPacket
 * and handed to the listeners on the receiver thread while the listener list is locked. quit sets
 * the stop flag, wakes the selector so select returns, and clears the listeners.
 */
package com.sankuai.ng.common.discover;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于Java NIO
 * <p>
 * 广播接收器Receiver
 * <p>
 * Just like the 'DatagramBroadcastSender', this kind of receiver needs to be
 * run in the background.
 */
public class DatagramBroadcastReceiver implements Runnable {
    
    private static final String TAG = DatagramBroadcastReceiver.class.getSimpleName();
    
    /**
     * Set only by quit; both loops in run test it, so the thread stops once the current select
     * returns.
     */
    private AtomicBoolean      mQuit;
    
    /**
     * Guards start so only one background thread runs; quit resets it so start can launch a new
     * thread.
     */
    private AtomicBoolean      mStarted;
    
    private int                mPort;
    
    /**
     * Guarded by locking the list itself; the same lock is held during dispatch, so add and remove
     * calls from other threads wait while listeners run.
     */
    private List<IBroadcastReceiveListener> mListeners;
    
    /**
     * Selector of the current attempt, published so quit can wake it from another thread; quit
     * sets it to null.
     */
    private Selector           mSelector;
    
    public DatagramBroadcastReceiver(int port) {
        this.mPort = port;
        mQuit = new AtomicBoolean(false);
        mStarted = new AtomicBoolean(false);
        mListeners = new ArrayList<>();
    }
    
    /**
     * 监听广播事件
     */
    public interface IBroadcastReceiveListener {
        /**
         * Called on the receiver thread with the listener lock held; the packet holds its own copy
         * of the received bytes at offset 0 with length equal to the byte count.
         */
        void onReceive(DatagramPacket packet);
    }
    
    public void start() {
        if (mStarted.compareAndSet(false, true)) {
            // Clears a flag left by an earlier quit, so the new thread does not exit at once.
            mQuit.set(false);
            // Run itself in the background.
            Schedulers.newThread().execute(this);
        }
    }
    
    /**
     * 添加广播事件监听器
     */
    public void addBroadcastReceiveListener(IBroadcastReceiveListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            // Uses equals, so adding the same listener twice leaves one entry.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }
    
    /**
     * 移除广播事件监听器
     */
    public void removeBroadcastReceiveListener(IBroadcastReceiveListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }
    
    @Override
    public void run() {
        // Each pass opens a fresh selector and channel; the finally block closes both before the
        // next pass.
        while (!mQuit.get()) {
            DatagramChannel dc = null;
            Selector selector = null;
            try {
                mSelector = selector = Selector.open();
                dc = DatagramChannel.open();
                // Binds on the wildcard address; a port already in use throws a BindException,
                // which is an IOException and lands in the catch below.
                dc.socket().bind(new InetSocketAddress(mPort));
                // A channel must be non-blocking before it can be registered with a selector.
                dc.configureBlocking(false);
                dc.register(mSelector, SelectionKey.OP_READ);
                while (!mQuit.get()) {
                    // 查询可以进行IO操作的管道
                    int num = mSelector.select();
                    if (num > 0) {
                        // 得到SelectionKey集合并遍历处理
                        Iterator<SelectionKey> ir = mSelector.selectedKeys().iterator();
                        while (ir.hasNext()) {
                            SelectionKey key = ir.next();
                            if (key.isReadable()) {
                                DatagramChannel datagramChannel = (DatagramChannel) key.channel();
                                // Anything past 4096 bytes is silently dropped by receive, so a
                                // 5000-byte datagram reaches listeners as 4096 bytes.
                                ByteBuffer buffer = ByteBuffer.allocate(4096);
                                buffer.clear();
                                datagramChannel.receive(buffer);
                                // flip sets the limit to the byte count: a 120-byte datagram gives
                                // limit 120 and a 120-byte copy. If receive finds no datagram, the
                                // limit is 0 and an empty packet is dispatched.
                                buffer.flip();
                                int limits = buffer.limit();
                                byte[] datagram = new byte[limits];
                                System.arraycopy(buffer.array(), 0, datagram, 0, limits);
                                DatagramPacket packet = new DatagramPacket(datagram, 0, limits);
                                synchronized (mListeners) {
                                    if (mListeners != null && mListeners.size() > 0) {
                                        for (IBroadcastReceiveListener listener : mListeners) {
                                            listener.onReceive(packet);
                                        }
                                    }
                                }
                            }
                            // Selected keys stay in the set until removed; without this the same
                            // key would be handled again after the next select.
                            ir.remove();
                        }
                    }
                }
            } catch (IOException e1) {
                LogHelper.d(TAG, StringUtils.getStackTraceString(e1));
                // A port in use fails each bind at once, so the next try waits a second.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends run at once instead of retrying.
                    return;
                }
            } finally {
                // Closing on every pass releases the port, so the next bind can succeed.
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
        // The flag is set before wakeup so the woken select loop sees it and leaves.
        mQuit.set(true);
        mStarted.set(false);
        if (mSelector != null && mSelector.isOpen()) {
            mSelector.wakeup();
            mSelector = null;
        }
        if (mListeners != null) {
            synchronized (mListeners) {
                // After quit, a restarted receiver has no listeners until new ones are added.
                mListeners.clear();
            }
        }
    }
}
