/*
 * Provides one singleton through which the app discovers, connects to and messages Bluetooth
 * devices. It keeps the Application and Config, wraps BleDiscover's listener to update
 * DeviceRepository, and manages BleService instances in DeviceRecord. Each BleService is keyed by
 * MAC address: the local adapter address in server mode, or the remote address in client mode.
 * Callbacks from every service are reposted to a main-thread Handler before they reach the app's
 * listeners. setConfig must come before init or startBleServer, because both read config, and init
 * must come before setBleDiscoverListener, which passes the stored context. The isServer flag is
 * set by the most recent startBleService call and decides which key sendMsg and disConnect look
 * up.
 */
package com.dianping.edmobile.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.edmobile.ble.bleservice.BleService;
import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.dianping.edmobile.ble.utils.BleUtils;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 一个蓝牙连接管理类
 */
public class BleManager {
    /**
     * The Application handed to BleDiscover when a discover listener is set.
     */
    private Application context;
    /**
     * Holds the adapter name recorded by init and the event handler told about disconnects. Most
     * methods here read it without a null check.
     */
    private Config config;
    public Application getContext() {
        return context;
    }

    public void setContext(Application context) {
        this.context = context;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * 单例
     */
    public static BleManager getInstance() {
        // Creates the single instance on first use under the class lock. All callers share its
        // listeners, mode flag and handler.
        synchronized (BleManager.class) {
            if (instance == null) {
                synchronized (BleManager.class) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Application context, OnInitStateListener onInitStateListener, boolean isAutoDiscoveryDevices) {
        // The context is stored before the support check, so it is set even when init reports
        // failure.
        this.context = context;
        if (!BleUtils.ifSupportBluetooth()) {
            // Reports failure with the configured name when the device has no Bluetooth.
            onInitStateListener.onInit(false, "", config.getDeviceName());
            return;
        }
        NBLog.getInstance().d("蓝牙名称修改前:" + BluetoothAdapter.getDefaultAdapter().getName());
        // 记录当前蓝牙名称
        config.setDeviceName(BluetoothAdapter.getDefaultAdapter().getName());
        onInitStateListener.onInit(true, "", config.getDeviceName());
    }

    /**
     * 设置设备发现监听---蓝牙客户端
     *
     * @param onBleDiscoverListener
     */
    public void setBleDiscoverListener(final OnBleDiscoverListener onBleDiscoverListener) {
        // Uses no auto-scan and the default filter, which drops devices with an empty name.
        setBleDiscoverListener(false, onBleDiscoverListener, null);
    }

    public void setBleDiscoverListener(boolean isAutoDiscoveryDevices, final OnBleDiscoverListener onBleDiscoverListener, OnDisCoverFilter onDisCoverFilter) {
        // The wrapper calls the caller's listener in every callback without a null check, so that
        // listener must not be null.
        BleDiscover.getInstance().init(context, isAutoDiscoveryDevices, new OnBleDiscoverListener() {
            @Override
            public void onFoundNewDevice(BleDevice device) {
                // Found devices are stored in DeviceRepository under their MAC address before the
                // caller is told.
                DeviceRepository.getInstance().putFound(device.getMacAddress(), device);
                onBleDiscoverListener.onFoundNewDevice(device);
            }

            @Override
            public void onBleOnOffChanged(int status) {
                // Status 0 calls disConnect on every service's device, and status 1 sets the
                // adapter name back to the recorded one. The caller is told afterwards in both
                // cases.
                if(status==0){
                    // The list is fetched again on each pass. For example, with three recorded
                    // services, three disConnect calls are made.
                    for(int i=0;i<DeviceRecord.getInstance().getChatServiceList().size();i++){
                        BleService bleService = DeviceRecord.getInstance().getChatServiceList().get(i);
                        BleManager.this.disConnect(bleService.getDevice());
                    }
                }else if(status==1){
                    if(BleManager.this.config!=null){
                        BluetoothAdapter.getDefaultAdapter().setName(BleManager.this.config.getDeviceName());
                    }
                }
                onBleDiscoverListener.onBleOnOffChanged(status);
            }

            @Override
            public void onDiscoverStatusChanged(int status) {
                onBleDiscoverListener.onDiscoverStatusChanged(status);
            }

            @Override
            public void onBondStatusChanged(int status) {
                onBleDiscoverListener.onBondStatusChanged(status);
            }
        }, onDisCoverFilter);
    }

    /**
     * 设置连接状态监听
     *
     * @param onConnectStateListener
     */
    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        // Posted runnables read this field when they run, so a listener replaced before they run
        // receives the event.
        this.onConnectStateListener = onConnectStateListener;
    }

    /**
     * 设置接收蓝牙数据监听
     *
     * @param onMsgHandlerListener
     */
    public void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        // Read inside the posted runnables at run time, like the connect-state listener.
        this.onMsgHandlerListener = onMsgHandlerListener;
    }

    /**
     * 停止蓝牙搜索，注销蓝牙广播
     */
    public void unregister() {
        try {
            // Stops any scan and unregisters the receiver. Discovery callbacks stop until
            // setBleDiscoverListener runs again.
            BleDiscover.getInstance().stopAndUnregister();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接蓝牙--蓝牙客户端调用--当需要连接一个蓝牙服务端时，需要使用此方法
     *
     * @param device
     */
    public void connect(BleDevice device) {
        // Gets or creates the client service keyed by the device's MAC. This also switches the
        // manager to client mode and calls stop(2) on that service.
        BleService chatService = startBleService(device.getMacAddress());
        try {
            NBLog.getInstance().d(device.getDeviceName(), device.getMacAddress());
            // Discovery is cancelled before connecting.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            // 当前为蓝牙客户端连接蓝牙服务端，需要实例化BluetoothDevice
            chatService.connect(device.getBluetoothDevice());
        } catch (Throwable e) {
            e.printStackTrace();
            // 停止BleService
            if (chatService != null) {
                // When something throws, the service is stopped with 2 again. It can be null if
                // startBleService failed to build it.
                chatService.stop(2);
            }
        }
    }

    private boolean serverInited = false;

    public boolean isServerInited() {
        return serverInited;
    }
    /**
     * 打开蓝牙服务端 --第一次打开
     */
    public void startBleServer(OnInitStateListener onInitStateListener) {
        // Only the first call creates the server service. Both branches report success with the
        // configured name.
        if (!isServerInited()) {
            startBleService(null);
            onInitStateListener.onInit(true, "", config.getDeviceName());
        } else {
            onInitStateListener.onInit(true, "", config.getDeviceName());
        }
    }

    /**
     * 创建BleService对象
     * macAddress如果为空，则表示作为蓝牙主端启动，否则为客户端
     *
     * @param macAddress
     * @return
     */
    @SuppressLint("HardwareIds")
    public BleService startBleService(String macAddress) {
        // An empty or null address selects server mode under the local adapter address. Any other
        // address selects client mode. Each call overwrites isServer.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
            this.isServer = true;
            this.serverInited = true;
        } else {
            this.isServer = false;
        }
        // A service is built only once per address and then reused from DeviceRecord.
        BleService bleService = DeviceRecord.getInstance().get(macAddress);
        try {
            if (bleService == null) {
                bleService = new BleService(config, new OnConnectStateListener() {

                    @Override
                    public void onConnectingOrSuccess(final BaseDevice baseDevice, int connectStatus) {
                        // Only statuses 1 and 2 are reposted to the app. Any other status is only
                        // logged.
                        NBLog.getInstance().d("onConnectingOrSuccess: " + baseDevice.getDeviceName() + "1连接中 2已连接：" + baseDevice.getConnectStatus());
                        if (connectStatus == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onConnectStateListener != null) {
                                        onConnectStateListener.onConnectingOrSuccess(baseDevice, 1);
                                    }
                                }
                            });
                        } else if (connectStatus == 2) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onConnectStateListener != null) {
                                        onConnectStateListener.onConnectingOrSuccess(baseDevice, 2);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onConnectFailed(final BaseDevice baseDevice, final int failedCode, final String failedMsg) {
                        NBLog.getInstance().d("onConnectFailed: " + baseDevice.getDeviceName() + "1连接中 2已连接：" + baseDevice.getConnectStatus() + failedMsg);
                        // Failures are always reposted with their code and message.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onConnectStateListener != null) {
                                    onConnectStateListener.onConnectFailed(baseDevice, failedCode, failedMsg);
                                }
                            }
                        });
                    }
                }, new OnMsgHandlerListener() {
                    @Override
                    public void onHandlerReadMsg(final BaseDevice bleDevice, final Message readMessage) {
                        // Incoming messages reach the app on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onMsgHandlerListener != null) {
                                    onMsgHandlerListener.onHandlerReadMsg(bleDevice, readMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onHandlerWriteMsg(final BaseDevice bleDevice, final Message writeMessage) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onMsgHandlerListener != null) {
                                    onMsgHandlerListener.onHandlerWriteMsg(bleDevice, writeMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onHandleDisConnect(final BaseDevice baseDevice, final Message message) {
                        // On disconnect, the app listener runs first and then the Config event
                        // handler, each only if present.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onMsgHandlerListener != null) {
                                    onMsgHandlerListener.onHandleDisConnect(baseDevice, message);
                                }
                                if (BleManager.this.config != null && BleManager.this.config.getEventHandler() != null) {
                                    BleManager.this.config.getEventHandler().onHandleDisConnect(baseDevice, message);
                                }
                            }
                        });
                    }
                });
                DeviceRecord.getInstance().put(macAddress, bleService);
            }

            // This runs for both new and reused services, so each startBleService call stops the
            // service once before returning it.
            bleService.stop(2);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The result can be null if the BleService constructor throws, because the exception is
        // only printed.
        return bleService;
    }


    /**
     * 连接蓝牙--蓝牙客户端调用，通过mac地址连接
     *
     * @param macAddress
     */
    public void connect(String macAddress) {
        try {
            // An empty or malformed address is reported as failure code 2 with a null device, and
            // no service is created.
            if (TextUtils.isEmpty(macAddress) || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                if (onConnectStateListener != null) {
                    onConnectStateListener.onConnectFailed(null, 2, "mac 地址无效");
                }
                return;
            }
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);

            // A device not found is reported the same way, with code 2 and a null device.
            if (device == null) {//找不到对应设备
                if (onConnectStateListener != null) {
                    onConnectStateListener.onConnectFailed(null, 2, "未找到对应设备");
                }
                return;
            }
            // Builds a BleDevice from the system device, so the name and MAC come from the
            // adapter.
            connect(new BleDevice(device));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始搜索蓝牙设备
     */
    public void startDiscoveryDevices() {
        // Resets the found-device flag, restarts the scan and reports discover status 0.
        BleDiscover.getInstance().startDiscoveryDevices();
    }

    /**
     * 遍历查找设备
     *
     * @param devices
     * @param device
     * @return
     */
    public BleDevice findDeviceInList(ArrayList<BleDevice> devices, BleDevice device) {
        // Returns the list element with the same address, ignoring case, or null.
        return BleDiscover.getInstance().findDeviceInList(devices, device);
    }

    /**
     * 打开蓝牙设置
     */
    public void openBluetoothSetting(Activity activity) {
        BleDiscover.getInstance().openBluetoothSetting(activity);
    }

    /**
     * 向目标设备发送消息
     *
     * @param type 消息类型
     * @param data　消息内容
     */
    @SuppressLint("HardwareIds")
    public void sendMsg(final BaseDevice targetDevice, int type, String data) {
        try {

            // The write listener is notified on the main thread before the write and even when no
            // service is found. The first Message argument is always 0 here.
            final Message message = new Message(0, type, data);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMsgHandlerListener != null) {
                        onMsgHandlerListener.onHandlerWriteMsg(targetDevice, message);
                    }
                }
            });
            String address;
            // In server mode there is one service under the local address. In client mode each
            // remote MAC has its own service.
            if (isServer) {
                address = BluetoothAdapter.getDefaultAdapter().getAddress();
            } else {
                address = targetDevice.getMacAddress();
            }
            BleService bleService = DeviceRecord.getInstance().get(address);
            if (bleService != null) {
                Timber.tag("准备发送1").e(message.toString());
                // Failures while writing are printed and not reported to any listener.
                bleService.write(message);
            } else {
                NBLog.getInstance().d("蓝牙服务端未找到，无法发送蓝牙消息");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 服务端调用，请求本机蓝牙在300秒内可被发现--弹出系统提示窗口
     */
    public void openBleBeDisCover(Activity activity) {
        try {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Asks the system to make this device discoverable for 300 seconds.
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 当前应用是服务端还是客户端
    private boolean isServer = false;
    // 连接连接状态监听器
    private OnConnectStateListener onConnectStateListener;
    private OnMsgHandlerListener onMsgHandlerListener;
    /**
     * 作为服务端移除某个客户端
     * 作为客户端调用此方法主动断开与服务端连接
     */
    public void disConnect(BaseDevice device) {
        try {
            // Only devices reporting connect type 1, as BleDevice does, are handled here.
            if(device.getConnectType()!= 1){//判断是不是蓝牙设备
                return;
            }
            // The key is chosen as in sendMsg. Nothing is flagged or sent when no service exists
            // for it.
            String serviceAddress = isServer ? BluetoothAdapter.getDefaultAdapter().getAddress() : device.getMacAddress();
            if (DeviceRecord.getInstance().get(serviceAddress) == null) {
                return;
            }
            // The device and its repository copy are marked as an intentional disconnect, with
            // status 0, before the goodbye message is sent.
            device.setDoDisConnect(true);
            BaseDevice connectedDevice = DeviceRepository.getInstance().getDeviceByMacAddress(device.getMacAddress());
            if (connectedDevice != null) {
                connectedDevice.setDoDisConnect(true);
                connectedDevice.setConnectStatus(0);
                DeviceRepository.getInstance().add(connectedDevice);
            }
            // A server sends type -2 and a client type -1 through sendMsg, so the write listener
            // also sees the message.
            if (isServer) {
                sendMsg(device, -2, "蓝牙服务端主动断开连接");
            } else {
                sendMsg(device, -1, "蓝牙客户端端主动断开连接");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出应用时，应当调用此方法，退出蓝牙服务
     */
    public void shutDown() {
        try {
            // Null entries are skipped, and an exception stops the loop for the remaining
            // services.
            for (BleService chatService : DeviceRecord.getInstance().getChatServiceList()) {
                if (chatService != null) {
                    chatService.shutDown();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    // 单例
    private static BleManager instance;
    // 任务处理Handler
    private Handler handler = new Handler(Looper.getMainLooper());
}
