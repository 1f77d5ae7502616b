/*
 * Serves as the single entry point for a device-connection layer over Bluetooth LE and over LAN
 * sockets built on Netty. init hands the same Config and the two dispatcher singletons to the BLE
 * manager, the Netty server and the Netty client, then starts whichever servers the phone
 * supports. Connection-state changes and messages from every transport then reach the listeners
 * registered here by key through those dispatchers. Outgoing calls choose the transport from a
 * device's connect type (0 LAN, 1 Bluetooth), and for LAN also from config.isServer(). The stored
 * Config is shared state, so init has to run before send, disConnect or getConfig are relied on.
 */
package com.meituan.diancan.nbconnect.controller;

import android.app.Activity;
import android.app.Application;

import com.dianping.edmobile.ble.BleDevice;
import com.dianping.edmobile.ble.BleManager;
import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.dianping.edmobile.ble.utils.BleUtils;
import com.meituan.diancan.nbconnect.controller.dispatch.ConnectStateDispatcher;
import com.meituan.diancan.nbconnect.controller.dispatch.MsgHandlerDispatcher;
import com.meituan.diancan.nbconnect.controller.eventhandler.DefaultEventHandler;
import com.meituan.diancan.nbconnect.controller.eventhandler.HeartBitEventHandler;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.util.CollectionUtils;
import com.meituan.diancan.nbconnect.lannet.client.NettyClient;
import com.meituan.diancan.nbconnect.lannet.server.NettyServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class NBConnect {
    /**
     * Process-wide instance, created on the first getInstance call.
     */
    private static NBConnect instance;

    /**
     * Every call takes the class lock; the nested block locks the same monitor reentrantly, and
     * the null check inside the lock means the instance is created at most once.
     */
    public static NBConnect getInstance() {
        synchronized (NBConnect.class) {
            if (instance == null) {
                synchronized (NBConnect.class) {
                    instance = new NBConnect();
                }
            }
        }
        return instance;
    }

    /**
     * Set by init and null before it; while null, disConnect and send skip LAN devices.
     */
    private Config config;

    /**
     * 初始化
     *
     * @param onInitStateListener 初始化接口 信息
     */
    public void init(Application context, Config config, boolean isDebug, OnInitStateListener onInitStateListener) {
        NBLog.getInstance().init(context, isDebug);
        DeviceRepository.getInstance().copyAndClearOldDevice();
        // The caller's handler from config is passed into a DefaultEventHandler, and that wrapper
        // is stored back in the same config; calling init again with the same config wraps the
        // wrapper.
        config.setEventHandler(new DefaultEventHandler(config.getEventHandler()));
        this.config = config;
        //初始化ble的 server
        BleManager.getInstance().setConfig(config);
        // The BLE manager, Netty server and Netty client all get the same two dispatcher
        // singletons, so listeners added through this class are fed from every transport.
        BleManager.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        BleManager.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());

        //初始化 netty的server
        NettyServer.getInstance().setApplication(context, isDebug);
        NettyServer.getInstance().setConfig(config);
        NettyServer.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        NettyServer.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());

        //初始化netty的客户端api
        NettyClient.getInstance().setConfig(config);
        NettyClient.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        NettyClient.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());

        // 0: 仅局域网, 1: 仅蓝牙, 其他: 两者都初始化
        int connectType = getSupportConnectType();
        if (connectType == 0) {
            initNettyServer(onInitStateListener);
        } else if (connectType == 1) {
            initBleServer(context, isDebug, onInitStateListener);
        } else {
            initNettyServer(onInitStateListener);
            initBleServer(context, isDebug, onInitStateListener);
        }
    }

    /**
     * Package-private query for whether the BLE manager reports its server as initialised.
     */
    boolean isBleInit() {
        return BleManager.getInstance().isServerInited();
    }

    private void initNettyServer(OnInitStateListener onInitStateListener) {
        // The listener is set before startServer so it is already in place when the server begins
        // starting.
        NettyServer.getInstance().setOnInitStateListener(onInitStateListener);
        NettyServer.getInstance().startServer();
    }

    private void initBleServer(Application context, boolean isDebug, OnInitStateListener onInitStateListener) {
        // The manager is initialised with the context and the listener before the BLE server is
        // started; both calls receive the same listener.
        BleManager.getInstance().init(context, onInitStateListener, isDebug);
        BleManager.getInstance().startBleServer(onInitStateListener);
    }

    public Config getConfig() {
        return config;
    }


    /**
     * 【蓝牙和netty通用的监听器方法】
     * 添加连接状态的监听器
     * 如果 你想删除此监听器 调用下面的removeOnConnectListener方法,一般注册一个应该反注册一个 防止内存泄露
     *
     * @param targetKey             监听器的key 业务端自己保证不重复
     * @param onConnectStateListener 监听器
     */
    public void addOnConnectStateListener(String targetKey, OnConnectStateListener onConnectStateListener) {
        // Refusing the dispatcher itself keeps it from being stored among its own targets, where
        // each dispatched event would be fed back into it without end.
        if (onConnectStateListener instanceof ConnectStateDispatcher) {
            throw new IllegalArgumentException("不允许添加 ConnectStateDispatcher，只能添加 OnConnectStateListener 否则会导致递归 你懂的");
        }
        ConnectStateDispatcher.getInstance().put(targetKey, onConnectStateListener);
    }

    /**
     * 【蓝牙和netty通用的监听器方法】
     * 配置消息处理器
     *
     * @param targetKey               消息监听器的Key
     * @param onMsgHandlerListener 消息处理监听器
     */

    public void addOnMsgHandlerListener(String targetKey, OnMsgHandlerListener onMsgHandlerListener) {
        // Same guard as for connection-state listeners: the message dispatcher may not be
        // registered inside itself.
        if (onMsgHandlerListener instanceof MsgHandlerDispatcher) {
            throw new IllegalArgumentException("不允许添加 MsgHandlerDispatcher，只能添加 OnMsgHandlerListener 否则会导致递归 你懂的");
        }
        MsgHandlerDispatcher.getInstance().put(targetKey, onMsgHandlerListener);
    }


    /**
     * 删除连接状态监听器
     *
     * @param targetKey 注册的时候key 自己保证是 唯一的
     * @return null 表示没有找到,找到了返回 OnConnectStateListener
     */

    public OnConnectStateListener removeOnConnectListener(String targetKey) {
        return ConnectStateDispatcher.getInstance().remove(targetKey);
    }

    /**
     * 删除消息的监听器
     *
     * @param targetKey 注册时候的唯一的key
     * @return null 表示没找到 ，找到了 返回OnMsgHandlerListener
     */
    public OnMsgHandlerListener removeOnMsgHandlerListener(String targetKey) {
        return MsgHandlerDispatcher.getInstance().remove(targetKey);
    }

    /**
     * lan模式下 连接
     */
    public void connect(String remoteAddress, int port) {
        // Always connects as a LAN client through NettyClient, whatever config.isServer() says.
        NettyClient.getInstance().connect(remoteAddress, port);
    }

    /**
     * 两种通用的api 需要连接 先判断是否处于连接态
     *
     */
    public boolean isConnected(BaseDevice device) {
        boolean connected = false;
        if (device != null) {
            // Status 2 is the only value counted as connected, and a null device reports false;
            // broadcast applies the same status test.
            connected = device.getConnectStatus() == 2;
        }
        return connected;
    }

    /**
     * 连接蓝牙设备、依靠MacAddress连接
     * 不支持蓝牙时 代码逻辑会直接return
     *
     * @param macAddress 设备Mac地址
     */
    public void connect(String macAddress) {
        // Without Bluetooth support the call returns silently, the same guard every BLE method in
        // this class uses.
        if (!BleUtils.ifSupportBluetooth()) {
            return;
        }
        BleManager.getInstance().connect(macAddress);
    }

    /**
     * 断开某一个连接
     *
     * @param baseDevice 清理某一个连接
     */
    public void disConnect(BaseDevice baseDevice) {
        if (baseDevice == null) {
            return;
        }
        // Type 1 goes to Bluetooth; any other type is treated as LAN and sent to the server or
        // client according to config.isServer(), and is skipped when init has not set config. The
        // heartbeat reset below runs in every non-null case.
        if (baseDevice.getConnectType() == 1) {
            if (BleUtils.ifSupportBluetooth()) {
                BleManager.getInstance().disConnect(baseDevice);
            }
        } else {
            if (config != null) {
                if (config.isServer()) {
                    NettyServer.getInstance().disConnect(baseDevice);
                } else {
                    NettyClient.getInstance().disConnect(baseDevice);
                }
            }
        }
        //停止心跳
        HeartBitEventHandler.getInstance().reset(baseDevice);
    }

    /**
     * 跳转系统蓝牙设置 开启蓝牙
     */
    public void openBluetoothSetting(Activity activity) {
        if (!BleUtils.ifSupportBluetooth()) return;
        BleManager.getInstance().openBluetoothSetting(activity);
    }

    /**
     * 注册扫描广播
     *
     * @param clearHistory 是否清除历史记录
     */
    public void registerDiscoveryBroadcast(boolean clearHistory, OnBleDiscoverListener onBleDiscoverListener) {
        if (!BleUtils.ifSupportBluetooth()) {
            return;
        }
        // Delegates with a null filter; the three-argument overload repeats the support check.
        registerDiscoveryBroadcast(clearHistory, onBleDiscoverListener, null);
    }

    public void openBleBeDisCover(Activity activity) {
        if (!BleUtils.ifSupportBluetooth()) return;
        BleManager.getInstance().openBleBeDisCover(activity);
    }

    /**
     * 注册扫描广播
     *
     * @param clearHistory 是否清除历史记录
     */
    public void registerDiscoveryBroadcast(boolean clearHistory
            , final OnBleDiscoverListener onBleDiscoverListener
            , OnDisCoverFilter onDisCoverFilter) {
        if (!BleUtils.ifSupportBluetooth()) {
            return;
        }
        // The caller's listener is wrapped so that each newly found device is first stored in
        // DeviceRepository under its device name before the caller is told. The other three
        // callbacks pass straight through, and the caller's listener must be non-null or the first
        // callback throws.
        BleManager.getInstance().setBleDiscoverListener(clearHistory, new OnBleDiscoverListener() {
            @Override
            public void onFoundNewDevice(BleDevice device) {
                DeviceRepository.getInstance().putFound(device.getDeviceName(), device);
                onBleDiscoverListener.onFoundNewDevice(device);
            }

            @Override
            public void onBleOnOffChanged(int state) {
                onBleDiscoverListener.onBleOnOffChanged(state);
            }

            @Override
            public void onDiscoverStatusChanged(int state) {
                onBleDiscoverListener.onDiscoverStatusChanged(state);
            }

            @Override
            public void onBondStatusChanged(int state) {
                onBleDiscoverListener.onBondStatusChanged(state);
            }
        }, onDisCoverFilter);
    }

    public void stopAndUnRegisterBroadcast() {
        if (!BleUtils.ifSupportBluetooth()) {
            return;
        }
        BleManager.getInstance().unregister();
    }

    /**
     * 开始扫描蓝牙设备
     */
    public void startDiscoveryDevices() {
        if (!BleUtils.ifSupportBluetooth()) {
            return;
        }
        BleManager.getInstance().startDiscoveryDevices();
    }

    /**
     * 在bleDevices里面查找
     *
     * @param originList 数据源
     * @param target     目标设备
     * @return 找到的
     */
    public BleDevice findDeviceInList(ArrayList<BleDevice> originList, BleDevice target) {
        if (!BleUtils.ifSupportBluetooth()) {
            return null;
        }
        // Returns null when Bluetooth is unsupported; otherwise the BLE manager does the search.
        return BleManager.getInstance().findDeviceInList(originList, target);
    }

    /**
     * 加载历史已连接设备
     *
     * @return 保存的所有设备
     */
    public List<BaseDevice> loadAllDevices() {
        // The saved-device list that broadcast, reConnectAllHistoryDevices and disConnectAll walk.
        return DeviceRepository.getInstance().loadAllDevices();
    }

    /**
     * 移除蓝牙设备
     */
    public boolean removeBleDevice(String macAddress) {
        // Same repository remove as removeNettyDevice; only the key passed differs (MAC address
        // here, remote address there).
        return DeviceRepository.getInstance().remove(macAddress);
    }

    /**
     * 移除 netty设备
     */
    public boolean removeNettyDevice(String remoteAddress) {
        return DeviceRepository.getInstance().remove(remoteAddress);
    }

    /**
     * 获取某一个蓝牙设备
     */
    public BaseDevice getBleDeviceInfo(String macAddress) {
        return DeviceRepository.getInstance().getDeviceByMacAddress(macAddress);
    }

    /**
     * 获取某一个netty 设备
     */
    public BaseDevice getNettyDevice(String remoteAddress) {
        return DeviceRepository.getInstance().getDeviceByRemoteAddress(remoteAddress);
    }

    /**
     * 重连所有被保存到本地的设备
     */
    public void reConnectAllHistoryDevices() {
        // Device discovery is stopped first. Each saved device is then reconnected: type 0 by
        // remote address and port through the Netty client, type 1 by MAC address through BLE.
        // Nulls and other types are skipped.
        BleUtils.stopFindDevices();
        List<BaseDevice> baseDevices = NBConnect.getInstance().loadAllDevices();
        for (BaseDevice baseDevice : baseDevices) {
            if (baseDevice != null) {
                if (baseDevice.getConnectType() == 0) {
                    Timber.tag("netty").d("【" + baseDevice.getRemoteAddress() + "】app重启重连历史记录connect ");
                    connect(baseDevice.getRemoteAddress(), baseDevice.getPort());
                } else if (baseDevice.getConnectType() == 1) {
                    connect(baseDevice.getMacAddress());
                }

            }
        }
    }

    /**
     * 释放资源
     * <p>
     * netty客户端和服务端, 蓝牙, 消息和连接状态的分发器, 并断开所有设备
     */
    public void shutDown() {
        // Transports are shut down and both dispatchers cleared before disConnectAll runs, so
        // every listener added through this class is dropped and must be added again after a later
        // init. disConnectAll still marks each stored device as status 0.
        NettyClient.getInstance().disConnectAll();
        NettyServer.getInstance().shutDown();
        if (BleUtils.ifSupportBluetooth()) {
            BleManager.getInstance().shutDown();
        }
        MsgHandlerDispatcher.getInstance().clear();
        ConnectStateDispatcher.getInstance().clear();
        disConnectAll();
    }

    /**
     * 主动断开已连接的所有设备
     */
    public void disConnectAll() {
        //断开ble和netty的所有连接 并更新本地数据
        List<BaseDevice> baseDevices;
        // The first pass covers the saved list, and a disconnect failure is printed without
        // stopping the loop, so every device still gets its status reset.
        baseDevices = DeviceRepository.getInstance().loadAllDevices();
        if (!CollectionUtils.isEmpty(baseDevices)) {
            for (BaseDevice baseDevice : baseDevices) {
                if (baseDevice != null) {
                    try {
                        NBConnect.getInstance().disConnect(baseDevice);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    //更改缓存
                    baseDevice.setConnectStatus(0);
                    // Status 0 is written back through add so the stored copy no longer reads as
                    // connected (2).
                    DeviceRepository.getInstance().add(baseDevice);
                }
            }
        }

        // The second pass repeats the disconnect-and-reset steps for every device in the
        // repository's map.
        Map<String, BaseDevice> deviceHashMap = DeviceRepository.getInstance().getDeviceHashMap();
        for (Map.Entry<String, BaseDevice> deviceEntry : deviceHashMap.entrySet()) {
            BaseDevice baseDevice = deviceEntry.getValue();
            if (baseDevice != null) {
                try {
                    NBConnect.getInstance().disConnect(baseDevice);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                //更改缓存
                baseDevice.setConnectStatus(0);
                DeviceRepository.getInstance().add(baseDevice);
            }
        }
    }

    /**
     * 获取支持的连接方式
     *
     * @return 2 表示蓝牙和局域网都初始化, 0 表示仅局域网
     */
    public int getSupportConnectType() {
        // Returns 2 with Bluetooth support and 0 without; the Bluetooth-only value 1 is never
        // produced here.
        int connectType = 0;
        if (isBleSupport()) {
            connectType = 2;
        }
        return connectType;
    }

    /**
     * 当前手机是否支持蓝牙
     *
     * @return true 表示当前手机支持蓝牙
     */
    public boolean isBleSupport() {
        return BleUtils.ifSupportBluetooth();
    }

    /**
     * 判断当前手机是否 支持蓝牙且已打开
     *
     * @return true 蓝牙可以使用 否则 不可以使用，如果结果为 false 可提醒用户打开蓝牙
     */

    public boolean isBleEnable() {
        // False both when Bluetooth is unsupported and when it is supported but switched off.
        boolean isEnable = false;
        if (BleUtils.ifSupportBluetooth()) {
            isEnable = BleUtils.ifBluetoothEnable();
        }
        return isEnable;
    }

    public void broadcast(int msgType, String msg) {
        // Only saved devices whose status is 2 are sent to; the rest are skipped without notice.
        List<BaseDevice> baseDeviceList = loadAllDevices();
        Timber.tag("TTT").e("NBConnect instance().broadcast() baseDevices.size :%s", baseDeviceList.size());
        for (BaseDevice baseDevice : baseDeviceList) {
            if (baseDevice != null && baseDevice.getConnectStatus() == 2) {
                NBLog.getInstance().e(baseDevice + "发送消息" + baseDevice.toString() + msg);
                send(baseDevice, msgType, msg);
            }
        }
    }

    public void send(BaseDevice device, int msgType, String msg) {
        // Type 0 goes over LAN: as server the device object is passed, as client only its remote
        // address. LAN sends are dropped when config is null. Type 1 goes over BLE when supported,
        // any other type is ignored, and device must be non-null.
        if (device.getConnectType() == 0) {
            if (config != null) {
                if (this.config.isServer()) {
                    NettyServer.getInstance().send(device, msgType, msg);
                } else {
                    NettyClient.getInstance().send(device.getRemoteAddress(), msgType, msg);
                }
            }
        }
        if (device.getConnectType() == 1) {
            if (BleUtils.ifSupportBluetooth()) {
                BleManager.getInstance().sendMsg(device, msgType, msg);
            }
        }
    }

    /**
     * 打印调试日志
     */
    public void d(String message) {
        // The log methods forward to the NBLog singleton, which init sets up with the debug flag.
        NBLog.getInstance().d(message);
    }

    /**
     * 打印错误日志
     */
    public void e(String message) {
        NBLog.getInstance().e(message);
    }

    /**
     * 打印错误日志
     */
    public void e(Throwable throwable, String message) {
        NBLog.getInstance().e(throwable, message);
    }

    public static class Builder {
        /**
         * Defaults to 2, the value getSupportConnectType uses to mean both transports.
         */
        private int connectType = 2;
        private OnInitStateListener onInitStateListener;

        public int getConnectType() {
            return this.connectType;
        }

        public OnInitStateListener getOnInitStateListener() {
            return onInitStateListener;
        }

        public Builder setOnInitStateListener(OnInitStateListener onInitStateListener) {
            this.onInitStateListener = onInitStateListener;
            return this;
        }

        /**
         * Returns this so setters can be chained.
         */
        public Builder setConnectType(int connectType) {
            this.connectType = connectType;
            return this;
        }


        public void init() {

        }
    }


}
