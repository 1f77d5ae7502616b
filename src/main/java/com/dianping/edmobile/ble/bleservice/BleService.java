/*
 * Runs one RFCOMM link over classic Bluetooth in one of two roles: with no target device it
 * listens as a server, and once connect() is given a device it acts as a client. Runnables on a
 * fixed thread pool accept, connect and read, while outgoing messages go through a Handler on a
 * separate write thread that frames each Gson-encoded message with an end marker. Incoming text
 * goes through ReadDataCache and is dispatched by message code to heartbeat, close-notice or
 * ordinary handlers. The client sends timed heartbeats that the server echoes back with its own
 * details, and a lost client link is retried on a timer. State changes update DeviceRepository and
 * notify the connect-state listener; stop() tears everything down and calls start() again, while
 * shutDown() does not restart.
 */
package com.dianping.edmobile.ble.bleservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.edmobile.ble.BleDevice;
import com.dianping.edmobile.ble.BleManager;
import com.dianping.edmobile.ble.model.ReadDataCache;
import com.google.gson.Gson;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.event.IEventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 经典的蓝牙通信服务
 */
public class BleService {
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_NONE = 0;
    /**
     * Service record UUID used both by the server's listen call and by the client's RFCOMM socket,
     * so both ends must use this same value to find each other.
     */
    private final UUID CUSTOM_UUID = UUID.fromString("CD1C39E7-B9F5-4E57-B442-DB13C9633300");
    private AcceptRunnable mAcceptRunnable;
    private ConnectRunnable mConnectRunnable;
    private ConnectedRunnable mConnectedRunnable;
    private WriteHandlerThread connectThreadHandler;
    private ListenConnectHandlerMulti mHandler;
    /**
     * Pool threads read this in their loop conditions without taking the lock, so it is volatile;
     * writes go through setState, which is synchronized.
     */
    private volatile int mState;
    private IEventHandler iEventHandler;
    /**
     * Zero means no write or read has happened yet, and the idle checks skip in that case. Both
     * times are updated from several threads without a lock.
     */
    private long lastWriteTime = 0;
    private long lastReadTime = 0;
    /**
     * Millisecond limits compared with the time since the last read or write; they decide when
     * onReaderIdle or onWriterIdle is raised.
     */
    private long readTimeOut;
    private long writeTimeOut;
    /**
     * Main-looper handler that carries both the heartbeat and the reconnect timers, so
     * removeCallbacksAndMessages(null) on it stops both loops at once.
     */
    private android.os.Handler heartHandler = new android.os.Handler(Looper.getMainLooper());
    private Config config;
    private BluetoothAdapter mAdapter;

    /**
     * Reconnect attempts since data last arrived; ConnectedRunnable resets it to zero on every
     * non-empty read.
     */
    private int reConnectCount = 0;
    private ExecutorService pool;
    /**
     * Peer of the current link, set in connected(); sendHeartData uses it as the heartbeat target
     * and does nothing while it is null.
     */
    private BluetoothDevice remoteDevice;
    /**
     * Null until connect() first runs. isServer() treats null as the server role, so calling
     * connect() makes this instance a client, and no method here sets it back to null.
     */
    private BleDevice bleDevice;


    /**
     * Sends one heartbeat, then reposts itself after the configured interval, so it keeps ticking
     * until something removes it from heartHandler. Removing before posting keeps at most one
     * pending copy. If sending throws, the repost is skipped and the loop ends.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendHeartData();
                heartHandler.removeCallbacks(this);
                heartHandler.postDelayed(this, config.getHeartBitTimeInterval());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Example with a maximum of 3: the count goes 0→1, 1→2, 2→3 with a reconnect each time, and
     * the fourth run finds 3 not below 3 and returns without reposting. A maximum of 0 never
     * counts and retries forever. A successful link also ends the loop, because ConnectedRunnable
     * clears heartHandler.
     */
    private Runnable reConnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.tag("debugble").d("1重连次数：" + reConnectCount + " 最大次数：" + config.getReConnectTimes());
                if (config.getReConnectTimes() == 0) { // 可无限重连
                } else if (reConnectCount == 0 || reConnectCount < config.getReConnectTimes()) {
                    // 当前重连次数为 0 或者小于最大值
                    reConnectCount++;
                } else {
                    // 超过最大次数，直接返回
                    Timber.tag("debugble").d("2重连次数：" + reConnectCount + " 最大次数：" + config.getReConnectTimes());
                    return;
                }
                Timber.tag("debugble").d("3重连次数：" + reConnectCount + " 最大次数：" + config.getReConnectTimes());
                // reConnect() may do nothing (server role or a manual disconnect), but the attempt
                // is still counted and the timer still reposts.
                reConnect();
                heartHandler.removeCallbacks(this);
                heartHandler.postDelayed(this, config.getReConnectTimeInterval());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());
    private ReadDataCache readDataCache;
    private OnConnectStateListener onConnectStateListener;

    /**
     * Client side: handles the server's echo of this device's own heartbeat. The server copies the
     * client's clientInfo into serverInfo, so startTime is this device's own send time and
     * consumeTime is a round trip on one clock. For example, sent at 1000 and back at 1180 gives
     * 180 ms. Any parse or callback failure drops the link with stop(2).
     */
    private void catchMsgFromServer(BluetoothDevice device, Message message) {
        BleDevice msgSenderDevice = new BleDevice(device);
        msgSenderDevice.setDeviceName(device.getName());
        Timber.tag("send").e("心跳捕获：" + message.toString());
        try {
            JSONObject jsonObject = new JSONObject(message.getData());
            Timber.tag("send").e("设备发现名称" + msgSenderDevice.getDeviceName() + "\n心跳设备名称：" + message.getData());
            // 服务端返回心跳
            String severInfoStr = jsonObject.optString("serverInfo");
            JSONObject serverInfo = new JSONObject(severInfoStr);
            // "uuid" is the value the client wrote into clientInfo and the server passed through
            // unchanged; the server's own id is under "server-uuid".
            String senderUUID = serverInfo.optString("uuid");
            String serverUUID = serverInfo.optString("server-uuid");
            String serverName = serverInfo.optString("server-name");
            String serverIp = serverInfo.optString("server-ip");
            msgSenderDevice.setUuid(serverUUID);
            msgSenderDevice.setConnectType(1);
            msgSenderDevice.setConnectStatus(2);
            msgSenderDevice.setDeviceName(serverName);
            msgSenderDevice.setRemoteAddress(serverIp);
            long startTime = serverInfo.optLong("startTime");
            long endTime = System.currentTimeMillis();
            long consumeTime = endTime - startTime;
            String msg = "bluetooth:\n" + msgSenderDevice.getDeviceName()
                    + "\ncurrent_uuid:" + config.getUUID() + "\nclient_uuid:" + senderUUID
                    + "\nserver_uuid:" + serverUUID + "\nserver_name:" + serverName
                    + "\nclient->server->client: 耗时统计：" + consumeTime + "ms \n" +
                    "serverMacAddress：" + msgSenderDevice.getMacAddress() + message.getData();
            Timber.tag("send").e(msg);
            msgSenderDevice.setConnectType(1);

            // A cached entry is reused unless it is missing or has connect type 0; in those cases
            // the freshly built device goes into the repository instead.
            BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(msgSenderDevice.getMacAddress());
            BaseDevice availableDevice = cacheDevice == null || cacheDevice.getConnectType() == 0
                    ? msgSenderDevice
                    : cacheDevice;
            availableDevice.setUuid(serverUUID);
            availableDevice.setConnectType(1);
            availableDevice.setConnectStatus(2);
            availableDevice.setDeviceName(serverName);
            availableDevice.setRemoteAddress(serverIp);
            DeviceRepository.getInstance().add(availableDevice);
            Timber.tag("debugble").d("连接成功：" + availableDevice.getDeviceName() + availableDevice.getMacAddress());

            onConnectStateListener.onConnectingOrSuccess(availableDevice, 2);
            iEventHandler.onHandlerHeartBit(1, mAdapter.getName(), config.getUUID(), msgSenderDevice.getDeviceName(), serverUUID, serverIp, startTime, endTime, consumeTime);
            // Checked before lastReadTime is refreshed, so it measures the gap since the previous
            // heartbeat. For example, with a 10000 ms read timeout, a heartbeat arriving 12000 ms
            // after the last one raises onReaderIdle. The first heartbeat, with lastReadTime 0,
            // never does.
            if (lastReadTime > 0 && System.currentTimeMillis() - lastReadTime > readTimeOut) {
                iEventHandler.onReaderIdle(availableDevice);
            }
            lastReadTime = System.currentTimeMillis();
        } catch (Throwable throwable) {
            // Unlike reason 4, reason 2 leaves the cached device's disconnect flag false in
            // setState, so reConnect() is not blocked by it.
            throwable.printStackTrace();
            Timber.tag("debugble").d("心跳解析失败：" + msgSenderDevice.getDeviceName() + msgSenderDevice.getMacAddress());
            // 解析失败，心跳直接断开
            stop(2);
        }
    }

    /**
     * Server side: handles a client heartbeat, records the client in DeviceRepository as
     * connected, and answers with the heartbeat-from-server code. consumeTime here is the server
     * clock minus the client's startTime, so it mixes two devices' clocks. The reply reuses the
     * client's JSON so the client gets its own startTime back.
     */
    private void catchHeartDataFromClient(BluetoothDevice device, Message message) {
        BleDevice msgSenderDevice = new BleDevice(device);
        msgSenderDevice.setDeviceName(device.getName());
        String msgData = message.getData();
        try {
            long endTime = System.currentTimeMillis();
            // Checked before any parsing, so even a malformed heartbeat that arrives late raises
            // onReaderIdle before the parse fails.
            if (lastReadTime != 0 && endTime - lastReadTime > readTimeOut) {
                //超过了读超时时间
                iEventHandler.onReaderIdle(msgSenderDevice);
            }

            JSONObject jsonObject = new JSONObject(msgData);
            String clientInfoStr = jsonObject.optString("clientInfo");
            JSONObject clientInfo = new JSONObject(clientInfoStr);
            String senderUUID = clientInfo.optString("uuid");
            String senderName = clientInfo.optString("name");
            String clientIp = clientInfo.optString("clientIp");
            long startTime = clientInfo.optLong("startTime");
            long endTime2 = System.currentTimeMillis();
            long consumeTime = endTime2 - startTime;
            msgSenderDevice.setDeviceName(senderName);
            msgSenderDevice.setUuid(senderUUID);
            msgSenderDevice.setConnectStatus(2);
            msgSenderDevice.setConnectType(1);
            Timber.tag("send").e("bluetooth: " + senderName + " uuid:" + senderUUID + " client-server 的不可靠耗时：" + startTime + " ms");
            iEventHandler.onHandlerHeartBit(1, mAdapter.getName(), config.getUUID(), msgSenderDevice.getDeviceName(), senderUUID, clientIp, startTime, endTime2, consumeTime);

            BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(msgSenderDevice.getMacAddress());
            // Unlike the client path, any cached entry is reused here whatever its connect type.
            BaseDevice availableDevice = cacheDevice == null
                    ? msgSenderDevice
                    : cacheDevice;
            availableDevice.setDeviceName(senderName);
            availableDevice.setConnectStatus(2);
            availableDevice.setConnectType(1);
            availableDevice.setUuid(senderUUID);
            DeviceRepository.getInstance().add(availableDevice);
            Timber.tag("debugble").d("连接成功：" + availableDevice.getDeviceName() + availableDevice.getMacAddress());
            onConnectStateListener.onConnectingOrSuccess(availableDevice, 2);
            lastReadTime = System.currentTimeMillis();

            // 服务端返回心跳
            clientInfo.put("server-uuid", config.getUUID());
            clientInfo.put("server-name", config.getDeviceName());
            clientInfo.put("server-ip", config.getIp());
            // clientInfo, now with the server's uuid, name and ip added, is nested as an object
            // under serverInfo. The original clientInfo string and the adapter-name key stay in
            // the reply as well.
            jsonObject.put("serverInfo", clientInfo);
            message.setData(jsonObject.toString());
            // The target passed is this side's own descriptor from getCallbackBleDevice(), not the
            // sender device built above.
            BleManager.getInstance().sendMsg(getCallbackBleDevice(), config.getHeartBitCodeFromServer(), message.getData());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Timber.tag("debugble").d("心跳解析失败：" + msgSenderDevice.getDeviceName() + msgSenderDevice.getMacAddress());
            // 解析失败，心跳直接断开
            stop(2);
        }
    }

    private boolean isServer() {
        return bleDevice == null;
    }

    /**
     * 客户端且未手动断开时发起重连
     */
    private void reConnect() {
        BleDevice callbackBleDevice = getCallbackBleDevice();
        // getCallbackBleDevice copies the disconnect flag from the cached entry when there is one.
        // The flag is true after a -2 notice or a stop with reason 4, so in those cases no new
        // connection is attempted.
        if (callbackBleDevice != null && !callbackBleDevice.isDoDisConnect() && !isServer()) {
            Timber.tag("debugble").d("发起重连:" + callbackBleDevice.getMacAddress() + callbackBleDevice.getDeviceName());
            connect(callbackBleDevice.getBluetoothDevice());
        }
    }

    /**
     * Sets up the adapter and wires ReadDataCache but starts no threads. start() must run first:
     * connect() needs the pool it creates, and write() only queues once the write handler exists.
     */
    public BleService(Config config, OnConnectStateListener onConnectStateListener, OnMsgHandlerListener onMsgHandlerListener) {
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is renamed only when it is already on at construction time; when it is off,
        // enable() is requested below.
        if (mAdapter.isEnabled()) {
            mAdapter.setName(config.getDeviceName());
        }
        mState = STATE_NONE;
        reConnectCount = 0;
        this.onConnectStateListener = onConnectStateListener;
        this.config = config;
        this.readTimeOut = config.getReadTimeout();
        this.writeTimeOut = config.getWriteTimeout();
        this.iEventHandler = config.getEventHandler();
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
        readDataCache = new ReadDataCache();
        // Parses each text that ReadDataCache reports as a Message and dispatches it by code. The
        // heartbeat code is handled only by the server and the from-server heartbeat code only by
        // the client. -1 (client closing) is handled only by the server and -2 (server closing)
        // only by the client. Any other code goes to onHandlerReadMsg in either role.
        readDataCache.setOnReadDataListener(new ReadDataCache.ReadDataListener() {
            @Override
            public void onReadData(BluetoothDevice device, String info) {
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                Timber.tag("send").d("读取到来自设备" + device.getName() + "的消息：" + info + " -> " + mState);
                Message netMessage = new Gson().fromJson(info, Message.class);
                // A heartbeat that reaches the wrong role is dropped and never reaches the generic
                // handler.
                if (netMessage.getCode() == config.getHeartBitCode()) {//收到心跳包
                    if (isServer()) {
                        catchHeartDataFromClient(device, netMessage);
                    }
                } else if (netMessage.getCode() == config.getHeartBitCodeFromServer()) {//收到心跳包
                    if (!isServer()) {
                        catchMsgFromServer(device, netMessage);
                    }
                } else if (netMessage.getCode() == -1) {
                    // -1 is the client's close notice. The server marks the cached entry
                    // disconnected with the manual flag and saves it, clears both timers, restarts
                    // listening through stop(4), and only then tells the listeners.
                    if (isServer()) {
                        BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(device.getAddress());
                        BleDevice msgSenderDevice = new BleDevice(device);
                        BaseDevice availableDevice = cacheDevice;
                        if (cacheDevice != null) {
                            cacheDevice.setConnectStatus(0);
                            cacheDevice.setDoDisConnect(true);
                            msgSenderDevice.setConnectStatus(0);
                            msgSenderDevice.setDeviceName(cacheDevice.getDeviceName());
                            msgSenderDevice.setUuid(cacheDevice.getUuid());
                            DeviceRepository.getInstance().add(cacheDevice);
                        } else {
                            availableDevice = msgSenderDevice;
                        }
                        heartHandler.removeCallbacks(heartRunnable);
                        heartHandler.removeCallbacks(reConnectRunnable);
                        heartHandler.removeCallbacksAndMessages(null);
                        availableDevice.setDoDisConnect(true);
                        availableDevice.setConnectType(1);
                        availableDevice.setConnectStatus(0);
                        BleService.this.stop(4);

                        onMsgHandlerListener.onHandleDisConnect(availableDevice, netMessage);
                        onConnectStateListener.onConnectFailed(availableDevice, 4, "客户端关闭了连接");
                    }
                } else if (netMessage.getCode() == -2) {
                    // -2 makes a client stop without reconnecting. reConnect() checks the
                    // disconnect flag set on the cached device, and connectionLost returns early
                    // for reason 4.
                    if (!isServer()) {
                        BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(device.getAddress());
                        BleDevice msgSenderDevice = new BleDevice(device);
                        BaseDevice availableDevice = cacheDevice;
                        if (cacheDevice != null) {
                            msgSenderDevice.setDeviceName(cacheDevice.getDeviceName());
                            msgSenderDevice.setUuid(cacheDevice.getUuid());
                            cacheDevice.setConnectType(1);
                            cacheDevice.setConnectStatus(0);
                            cacheDevice.setDoDisConnect(true);
                            DeviceRepository.getInstance().add(cacheDevice);
                        } else {
                            availableDevice = msgSenderDevice;
                        }
                        heartHandler.removeCallbacks(heartRunnable);
                        heartHandler.removeCallbacks(reConnectRunnable);
                        heartHandler.removeCallbacksAndMessages(null);
                        stop(4);
                        availableDevice.setDoDisConnect(true);
                        availableDevice.setConnectType(1);
                        availableDevice.setConnectStatus(0);
                        onMsgHandlerListener.onHandleDisConnect(availableDevice, netMessage);
                        onConnectStateListener.onConnectFailed(availableDevice, 4, "服务端关闭了连接");
                    }
                } else {
                    // An ordinary message is passed on with the cached device when the address is
                    // known; otherwise it goes with a new device marked connected with type 1.
                    BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(device.getAddress());
                    BleDevice msgSenderDevice = new BleDevice(device);
                    BaseDevice availableDevice = cacheDevice;
                    if (availableDevice == null) {
                        msgSenderDevice.setConnectType(1);
                        msgSenderDevice.setConnectStatus(2);
                        availableDevice = msgSenderDevice;
                    } else {
                        msgSenderDevice.setConnectStatus(cacheDevice.getConnectStatus());
                    }
                    onMsgHandlerListener.onHandlerReadMsg(availableDevice, netMessage);
                }
            }
        });
    }

    /**
     * Only a client with a live peer sends heartbeats. clientInfo is stored as a JSON string under
     * "clientInfo" and again under the adapter name; the server reads the "clientInfo" key.
     */
    private void sendHeartData() {
        if (isServer()) {
            return;
        }
        if (remoteDevice == null) {
            return;
        }
        BleDevice device = new BleDevice(remoteDevice);
        device.setDeviceName(remoteDevice.getName());
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject clientInfo = new JSONObject();
            try {
                // startTime is this device's clock at send time. The server copies it into its
                // reply, which lets the client compute a round trip.
                clientInfo.put("startTime", System.currentTimeMillis());
                clientInfo.put("uuid", config.getUUID());
                clientInfo.put("name", config.getDeviceName());
                clientInfo.put("clientIp", config.getIp());
                clientInfo.put("heart", "client心跳");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.put(mAdapter.getName(), clientInfo.toString());
            jsonObject.put("clientInfo", clientInfo.toString());
            BleManager.getInstance().sendMsg(device, config.getHeartBitCode(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the state, then applies it to the current device descriptor and its repository entry
     * and notifies the listener. CONNECTING reports status 1 and CONNECTED reports status 2. Every
     * other state, STATE_LISTEN included, reports onConnectFailed with the given reason. Being
     * synchronized, it runs one at a time with connected(), stop() and the writer's state check.
     */
    private synchronized void setState(int state, int reason, String failedMsg) {
        this.mState = state;
        BleDevice bleDevice = getCallbackBleDevice();
        if (bleDevice == null) {
            return;
        }
        String stateStr;
        if (mState == STATE_CONNECTING) {
            stateStr = "蓝牙连接中";
            bleDevice.setConnectStatus(1);
            BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(bleDevice.getMacAddress());
            BaseDevice availableDevice = cacheDevice;
            if (availableDevice != null) {
                cacheDevice.setConnectStatus(1);
            } else {
                bleDevice.setConnectStatus(1);
                bleDevice.setConnectType(1);
                availableDevice = bleDevice;
            }
            onConnectStateListener.onConnectingOrSuccess(availableDevice, 1);
        } else if (mState == STATE_CONNECTED) {
            stateStr = "蓝牙连接成功，等待心跳";
            bleDevice.setConnectStatus(2);
            BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(bleDevice.getMacAddress());
            BaseDevice availableDevice = cacheDevice;
            if (availableDevice != null) {
                cacheDevice.setConnectStatus(2);
            } else {
                bleDevice.setConnectType(1);
                availableDevice = bleDevice;
            }
            // The repository gets a new entry only when none exists for this address; an existing
            // entry was already updated in place above.
            if (DeviceRepository.getInstance().getDeviceByMacAddress(bleDevice.getMacAddress()) == null) {
                DeviceRepository.getInstance().add(availableDevice);
            }
            onConnectStateListener.onConnectingOrSuccess(availableDevice, 2);
        } else {
            stateStr = "蓝牙未连接";
            bleDevice.setConnectStatus(0);
            BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(bleDevice.getMacAddress());
            BaseDevice availableDevice = cacheDevice;
            if (cacheDevice != null) {
                Timber.tag("debugble").d("setState() 缓存记录找到该设备：" + cacheDevice.getMacAddress());
                // Only reason 4 marks the device as deliberately disconnected, which later blocks
                // reConnect(); reasons 0, 1 and 2 clear the flag.
                availableDevice.setDoDisConnect(reason == 4);
                availableDevice.setConnectStatus(0);
                DeviceRepository.getInstance().add(cacheDevice);
                Timber.tag("debugble").d("setState() 刷新该设备的缓存记录 未连接：" + cacheDevice.getMacAddress());
            } else {
                Timber.tag("debugble").d("setState() 没有已连接设备 回调连接失败" + bleDevice.getMacAddress() + bleDevice.getDeviceName());
            }
            // The failure callback always receives bleDevice, not the cached entry.
            onConnectStateListener.onConnectFailed(bleDevice, reason, failedMsg);
        }
        Timber.tag("debugble").d("setState() " + this + " \ndevice:" + bleDevice.toString() + " State:" + stateStr);
    }

    /**
     * 获取当前连接状态
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * 启动服务端监听线程及写线程
     */
    public synchronized void start() {
        Timber.tag("debugble").d("start");

        // The pool is created only when missing. stop() sets it to null after shutdown, so each
        // restart gets a new pool of ten threads.
        if (null == pool) {
            pool = Executors.newFixedThreadPool(10);
        }
        // Cancel any thread attempting to make a connection
        if (mConnectRunnable != null) {
            mConnectRunnable.cancel();
            mConnectRunnable = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectedRunnable != null) {
            mConnectedRunnable.cancel();
            mConnectedRunnable = null;
        }
        // Start the thread to listen on a BluetoothServerSocket
        if (mAcceptRunnable == null && isServer()) {
            mAcceptRunnable = new AcceptRunnable(CUSTOM_UUID);
            pool.execute(mAcceptRunnable);
        }
        // Outgoing messages are written on this thread's looper through mHandler, off the main
        // thread; a new thread and handler are made on every call.
        connectThreadHandler = new WriteHandlerThread("write");
        connectThreadHandler.start();

        mHandler = new ListenConnectHandlerMulti(connectThreadHandler.getLooper());
    }

    /**
     * 客户端连接前必须已找到设备
     */
    public synchronized void connect(BluetoothDevice device) { //连接设备，创建一个 ConnectRunnable，执行，进入连接状态
        // The work is posted to the main looper 500 ms later, so connect() returns at once and the
        // fields below are changed on the main thread. Setting bleDevice here is what makes this
        // instance a client.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.tag("debugble").d("开始连接: " + device.getAddress() + device.getName());
                bleDevice = new BleDevice(device);
                // Clearing the manual disconnect flag on both the new descriptor and the cached
                // entry lets reConnect() work again for this device after an earlier -2 or
                // stop(4).
                bleDevice.setDoDisConnect(false);
                BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(device.getAddress());
                if (cacheDevice != null) {
                    cacheDevice.setDoDisConnect(false);
                    DeviceRepository.getInstance().add(cacheDevice);
                }
                // Cancel any thread currently running a connection
                if (mState == STATE_CONNECTING) {
                    if (mConnectRunnable != null) {
                        mConnectRunnable.cancel();
                        mConnectRunnable = null;
                    }
                }
                if (mConnectedRunnable != null) {
                    mConnectedRunnable.cancel();
                    mConnectedRunnable = null;
                }
                // Cancel discovery
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                // Start the thread to connect with the given device
                try {
                    mConnectRunnable = new ConnectRunnable(device, CUSTOM_UUID);
                    pool.execute(mConnectRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * 连接成功，开始通信线程
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {

        // Reached from ConnectRunnable after a client connect or from AcceptRunnable on the
        // server. It closes the accept socket so only one link is served at a time, then hands the
        // socket to a new ConnectedRunnable, whose constructor moves the state to CONNECTED.
        Timber.tag("debugble").d(device.getAddress() + device.getName() + "connected");
        // Cancel the thread that completed the connection
        if (mConnectRunnable != null) {
            mConnectRunnable.cancel();
            mConnectRunnable = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedRunnable != null) {
            mConnectedRunnable.cancel();
            mConnectedRunnable = null;
        }

        // Cancel the accept thread
        if (mAcceptRunnable != null) {
            mAcceptRunnable.cancel();
            mAcceptRunnable = null;
        }

        // Start the thread to manage the connection and perform transmissions

        remoteDevice = device;
        mConnectedRunnable = new ConnectedRunnable(socket);
        pool.execute(mConnectedRunnable);
    }

    /**
     * 写入请求数据
     */
    public void write(Message out) { //发送消息

        BleDevice callbackBleDevice = getCallbackBleDevice();
        try {
            // Compared with the previous write. For example, with a 5000 ms write timeout, a write
            // 6000 ms after the last one raises onWriterIdle.
            if (lastWriteTime > 0 && System.currentTimeMillis() - lastWriteTime > writeTimeOut) {
                // 超过了写超时时间
                iEventHandler.onWriterIdle(callbackBleDevice);
            }
            Timber.tag("send").e("准备发送2: " + out.getCode() + " data:" + out.getData());
            // Without mHandler (start() not yet run, or after shutDown) the message is dropped and
            // lastWriteTime stays unchanged.
            if (mHandler != null) {
                android.os.Message message = new android.os.Message();
                message.what = 1;
                message.obj = out;
                // lastWriteTime is set here at queue time and again after the actual write in the
                // handler, so both idle checks measure from whichever came last.
                mHandler.sendMessageDelayed(message, 500);
                lastWriteTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            Timber.tag("send").e("write failed" + e.getLocalizedMessage());
            connectionLost(1, "write 方法异常" + callbackBleDevice.getMacAddress() + callbackBleDevice.getDeviceName() + e.getLocalizedMessage());
        }
    }

    /**
     * 连接失败回调
     */
    private void connectionLost(int reason, String failedMsg) {
        // Reached from the read, connect and write paths. Clearing the cache keeps a half-received
        // message from merging into the next link. stop() then restarts the service, and for any
        // reason except 4 a client schedules the reconnect loop.
        Timber.tag("debugble").d("connectionLost：" + failedMsg);
        readDataCache.clear();
        setState(STATE_NONE, reason, failedMsg);
        stop(reason);
        if (reason == 4) {
            return;
        }
        if (!isServer()) {
            Timber.tag("debugble").d("connectionLost：" + failedMsg + "当前是客户端，准备发起重连");
            // Posted after stop(), which clears every callback on heartHandler; if it were posted
            // before, it would be removed again.
            heartHandler.postDelayed(reConnectRunnable, config.getReConnectTimeInterval());
        }
    }

    public BleDevice getDevice() {
        return getCallbackBleDevice();
    }

    /**
     * 停止所有线程与回调，然后重新启动
     */
    public synchronized void stop(int reason) {
        // Cancel any thread attempting to make a connection
        if (mConnectRunnable != null) {
            mConnectRunnable.cancel();
            mConnectRunnable = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedRunnable != null) {
            // Passing the reason lets the read thread's catch give the same reason to
            // connectionLost, so reason 4 ends without a reconnect.
            mConnectedRunnable.cancel(reason);
            mConnectedRunnable = null;
        }

        if (connectThreadHandler != null) {
            connectThreadHandler.cancel();
            connectThreadHandler = null;
        }

        if (mAcceptRunnable != null) {
            mAcceptRunnable.cancel();
            mAcceptRunnable = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        heartHandler.removeCallbacks(heartRunnable);
        heartHandler.removeCallbacksAndMessages(null);
        // shutdown() lets running tasks finish; the cancelled runnables end when their sockets
        // close and their blocking calls throw.
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
        // setState reports onConnectFailed with this reason. start() then rebuilds the pool, the
        // write thread and, for a server, the accept runnable, so stop always restarts.
        setState(STATE_NONE, reason, "");
        start();
    }

    /**
     * Same teardown as stop(4) but without setState or start(), so nothing restarts and no
     * listener is told. Reason 4 still reaches the read thread through cancel(4).
     */
    public void shutDown() {
        if (mConnectRunnable != null) {
            mConnectRunnable.cancel();
            mConnectRunnable = null;
        }
        if (mConnectedRunnable != null) {
            mConnectedRunnable.cancel(4);
            mConnectedRunnable = null;
        }
        if (connectThreadHandler != null) {
            connectThreadHandler.cancel();
            connectThreadHandler = null;
        }
        if (mAcceptRunnable != null) {
            mAcceptRunnable.cancel();
            mAcceptRunnable = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        heartHandler.removeCallbacks(heartRunnable);
        heartHandler.removeCallbacksAndMessages(null);
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }

    /**
     * For the server, builds a new BleDevice from the local config on each call; for a client,
     * returns the bleDevice field itself, so its fields are changed in place. The connect status
     * is set to the raw mState value, 0 to 3.
     */
    private synchronized BleDevice getCallbackBleDevice() {
        BleDevice availableDevice;
        if (isServer()) {
            if (mAdapter == null) {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            BleDevice thisDevice = new BleDevice();
            thisDevice.setDeviceName(config.getDeviceName());
            thisDevice.setUuid(config.getUUID());
            thisDevice.setConnectStatus(mState);
            availableDevice = thisDevice;
        } else {
            bleDevice.setConnectStatus(mState);
            availableDevice = bleDevice;
        }
        if (availableDevice != null) {
            BaseDevice cacheDevice = DeviceRepository.getInstance().getDeviceByMacAddress(availableDevice.getMacAddress());
            // When the repository knows the address, its name, MAC, uuid and disconnect flag
            // overwrite the descriptor's own values.
            if (cacheDevice != null) {
                availableDevice.setConnectStatus(mState);
                availableDevice.setConnectType(1);
                availableDevice.setDoDisConnect(cacheDevice.isDoDisConnect());
                availableDevice.setDeviceName(cacheDevice.getDeviceName());
                availableDevice.setMacAddress(cacheDevice.getMacAddress());
                availableDevice.setUuid(cacheDevice.getUuid());
            }
        }
        return availableDevice;
    }

    /**
     * 客户端连接线程类
     */
    private class ConnectRunnable implements Runnable {

        private final BluetoothDevice mmDevice;
        private final UUID uuid;
        String deviceInfo = "";
        private BluetoothSocket mmSocket;

        ConnectRunnable(BluetoothDevice device, UUID uuid) {
            mmDevice = device;
            this.uuid = uuid;
            try {
                deviceInfo = mmDevice.getAddress() + mmDevice.getName();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Blocks in connect() on a pool thread. A failure closes the socket and goes to
         * connectionLost(2), which restarts the service and, for a client, schedules reconnects.
         */
        public void run() {
            try {
                Timber.tag("debugble").d("创建连接通道:%s", deviceInfo);
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e1) {
                e1.printStackTrace();
                Timber.tag("debugble").d(e1, "创建连接socket失败%s", deviceInfo);
            }
            // Make a connection to the BluetoothSocket
            setState(STATE_CONNECTING, 0, "");
            Timber.tag("debugble").d("连接线程开启%s", deviceInfo);
            try {
                Timber.tag("debugble").d("创建连接通道成功:%s", mmSocket.getRemoteDevice().getAddress());
                Timber.tag("debugble").d("发起连接:%s", mmSocket.getRemoteDevice().getAddress());
                mmSocket.connect();
            } catch (Throwable e2) {
                e2.printStackTrace();
                try {
                    mmSocket.close();
                } catch (Throwable e3) {
                    e3.printStackTrace();
                    Timber.tag("debugble").d(e3, "连接失败，关闭socket失败%s", deviceInfo);
                }
                Timber.tag("debugble").d("连接失败:" + deviceInfo + " ConnectRunnable " + e2.getLocalizedMessage());
                connectionLost(2, deviceInfo + e2.getLocalizedMessage());
                return;
            }
            // Reset the ConnectRunnable
            synchronized (BleService.this) {
                // mConnectRunnable is cleared before connected() runs; otherwise connected() would
                // cancel this runnable and close the socket it is about to hand over. The identity
                // check leaves a newer attempt started by connect() untouched.
                if (mConnectRunnable == this) {
                    mConnectRunnable = null;
                }
            }

            // Start the connected thread
            connected(mmSocket, mmDevice);
        }

        /**
         * Closing the socket makes a blocking connect() throw, which ends run() through the
         * failure path.
         */
        void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Timber.tag("debugble").d(e, "取消连接线程时关闭socket失败" + deviceInfo);
            }
        }
    }

    /**
     * 连接成功 通信处理的线程类
     */
    private class ConnectedRunnable implements Runnable {

        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * The reason given to connectionLost when the read loop fails. cancel(reason) sets it
         * before closing, while plain cancel() leaves it at 0, which lets a client reconnect.
         */
        private int errorType = 0;

        ConnectedRunnable(BluetoothSocket socket) {
            Timber.tag("debugble").d("创建已连接线程用于收发消息" + socket.getRemoteDevice().getAddress() + socket.getRemoteDevice().getName());

            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (Throwable e) {
                e.printStackTrace();
                Timber.tag("debugble").d(e, "从已连接的socket中获取输入输出流失败");
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;

            // The state becomes CONNECTED here in the constructor, still inside connected(), so
            // the accept loop sees it before run() starts. A client then clears heartHandler,
            // which also ends any pending reconnect loop, and starts heartbeats at once.
            setState(STATE_CONNECTED, 0, "");
            if (!isServer()) {
                heartHandler.removeCallbacksAndMessages(null);
                heartHandler.post(heartRunnable);
            }
        }

        OutputStream getConnectedOutStream() {
            return mmOutStream;
        }

        public void run() {
            Timber.tag("debugble").d("已连接收发线程开启");
            // Reads arrive in chunks of up to 1024 chars and are handed to readDataCache. Each
            // message ends with "[connection_end]", so one read can hold part of a message or
            // several messages.
            char[] buffer = new char[1024];
            InputStreamReader reader = new InputStreamReader(mmInStream);
            int bytes;

            // Keep listening to the InputStream while connected
            while (mState == STATE_CONNECTED) {
                try {
                    // A read of -1 at end of stream makes the String constructor throw, so a peer
                    // that closed the link also ends in the catch below.
                    bytes = reader.read(buffer);
                    String info = new String(buffer, 0, bytes);
                    if (info.length() > 0) {
                        readDataCache.append(this.mmSocket.getRemoteDevice(), info);
                        // Any data resets the reconnect counter, so a later loss gets the full
                        // number of retries again.
                        reConnectCount = 0;

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Timber.tag("debugble").d("流读取失败");
                    try {
                        this.mmSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    readDataCache.clear();
                    // errorType is 4 when stop(4) or shutDown() closed the socket, so no reconnect
                    // follows; after other failures a client reconnects.
                    connectionLost(errorType, "连接成功，但读取消息失败" + mmSocket.getRemoteDevice().getAddress() + this.mmSocket.getRemoteDevice().getName() + e.getLocalizedMessage());
                    break;
                }
            }
        }

        void cancel(int reason) {
            try {
                errorType = reason;
                this.mmSocket.close();
            } catch (Throwable e) {
                e.printStackTrace();
                Timber.tag("debugble").d(e, "关闭已连接socket失败");
            }
        }

        void cancel() {
            try {
                this.mmSocket.close();
            } catch (Throwable e) {
                e.printStackTrace();
                Timber.tag("debugble").d(e, "关闭已连接socket失败");
            }
        }
    }

    /**
     * 服务端接受请求线程类
     */
    private class AcceptRunnable implements Runnable {

        private static final String NAME = "BluetoothChatMulti"; // Name for the SDP record when creating server socket
        UUID uuid;
        private BluetoothServerSocket serverSocket = null;

        AcceptRunnable(UUID uuid) {
            BluetoothServerSocket tmp = null;
            this.uuid = uuid;
            try {
                // Opened in the constructor, which runs inside start() while that holds the lock.
                // If opening fails, serverSocket stays null and run() ends at its first accept().
                tmp = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME, uuid);
                setState(STATE_LISTEN, 0, "");
            } catch (IOException e) {
                e.printStackTrace();
                Timber.tag("debugble").d(e, "服务启动失败");
            }
            serverSocket = tmp;
        }

        public void run() {
            Timber.tag("debugble").d("接收线程开启" + this);
            BluetoothSocket socket;

            // Listen to the server socket if we're not connected
            while (mState != STATE_CONNECTED) {
                try {
                    socket = serverSocket.accept();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Timber.tag("debugble").d(e + "accept() failed");
                    break;
                }

                // If a connection was accepted
                if (socket != null) {
                    synchronized (BleService.this) {
                        // The state is read under the service lock, so it cannot change between
                        // the check and connected(). A socket that arrives while the state is NONE
                        // or already CONNECTED is closed.
                        switch (mState) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                connected(socket, socket.getRemoteDevice());
                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                try {
                                    socket.close();
                                } catch (Throwable e) {
                                    Timber.tag("debugble").d(e, "Could not close unwanted socket");
                                }
                                break;
                        }
                    }
                }
            }
            Timber.tag("debugble").d("接收连接结束");
        }

        void cancel() {
            Timber.tag("debugble").d("取消接收 " + this);
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Timber.tag("debugble").d(e, "关闭接收socket异常");
            }
        }
    }

    /**
     * 发送数据线程，带超时回调处理
     */
    private class ListenConnectHandlerMulti extends Handler {

        public ListenConnectHandlerMulti(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the write thread's looper for each message that write() queues with what 1. Each
         * message goes out as Gson JSON followed by "[connection_end]"; for example, 40 chars of
         * JSON go out as 56.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        if (lastWriteTime > 0 && System.currentTimeMillis() - lastWriteTime > writeTimeOut) {
                            iEventHandler.onWriterIdle(getCallbackBleDevice());
                        }
                        Message netMessage = (Message) msg.obj;
                        if (netMessage != null) {
                            try {
                                Timber.tag("准备发送3").e(netMessage.getData());
                                String str = new Gson().toJson(netMessage);
                                String endFlag = "[connection_end]";
                                str = str + endFlag;
                                // getBytes() uses the platform default charset, and the reader's
                                // InputStreamReader decodes with the default as well.
                                byte[] send = str.getBytes();
                                synchronized (BleService.this) {
                                    // The state and mConnectedRunnable are read under the service
                                    // lock, so connected() or stop() cannot swap the stream in the
                                    // middle of a write. When not connected, the message is
                                    // dropped and the heartbeat timers are cleared.
                                    if (mState != STATE_CONNECTED) {
                                        heartHandler.removeCallbacks(heartRunnable);
                                        heartHandler.removeCallbacksAndMessages(null);
                                        Timber.tag("send").e("mState:" + this + mState + "发送失败1：" + str);
                                        return;
                                    }
                                    ConnectedRunnable connectedRunnable = mConnectedRunnable;
                                    if (connectedRunnable != null) {
                                        try {
                                            OutputStream os = connectedRunnable.getConnectedOutStream();
                                            if (os != null) {
                                                os.write(send);
                                                os.flush();
                                                Timber.tag("send").e("发送成功：" + str);
                                                // After a close notice (-2 or -1) is flushed, this
                                                // side stops with reason 4. It then does not
                                                // reconnect, and its cached device is flagged as
                                                // deliberately disconnected.
                                                if (netMessage.getCode() == -2) {
                                                    stop(4);
                                                } else if (netMessage.getCode() == -1) {
                                                    stop(4);
                                                }

                                            } else {
                                                Timber.tag("send").e(connectedRunnable.mmSocket.getRemoteDevice().getAddress() + "发送失败2：" + str);
                                                // A missing output stream counts as a lost link with
                                                // reason 1, which restarts the service and lets a
                                                // client reconnect.
                                                connectionLost(1, "mConnectedRunnable 输出流为空，发送失败");
                                            }

                                        } catch (IOException e3) {
                                            connectionLost(1, connectedRunnable.mmSocket.getRemoteDevice().getAddress() + e3.getLocalizedMessage());
                                            Timber.tag("send").e(e3, "发送失败3：" + str);
                                        }
                                        lastWriteTime = System.currentTimeMillis();
                                    } else {
                                        Timber.tag("send").e("发送失败6 已连接线程为空");
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                Timber.tag("send").e(e, "发送失败4：" + netMessage.toString());
                            }
                        } else {
                            Timber.tag("send").e("发送失败4：" + netMessage.toString());
                        }

                    } catch (Throwable e) {
                        Timber.tag("send").e(e, "发送失败5");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
