/*
 * Runs this device as the server side of an NBConnect link over the network or Bluetooth. init
 * configures the library, registers connection and message listeners, and starts discovery
 * broadcasting so peers can find the device. When a peer connects, broadcasting stops, the device
 * sends its own description under the connect-success code, and the OnConnectListener is notified.
 * Incoming payloads are decoded with EncodeUtil and the shared key before they reach the
 * OnMessageListener, and send encodes outgoing ones the same way. Connects, failures and
 * disconnects are also recorded in the connection report and the logs.
 */
package com.dianping.horai.locallan.connect;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.dianping.horai.locallan.BluetoothUtils;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.sankuai.ng.common.discover.DeviceDiscoverManager;
import com.sankuai.ng.common.discover.IDeviceHitCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LocalConnectManager {
    public static final String TAG = "LocalConnectManager";

    private int                versionCode;
    /**
     * Each getUUID call of the config built in init returns the current value of this field, so
     * setPosUuid changes what later calls see.
     */
    private String             posUuid        =
            "";
    /**
     * Set by startBroadCastServer and cleared by stopDiscover, so discovery is stopped at most
     * once for each start.
     */
    private boolean   isStartDiscover;  // 是否开启对外发现
    /**
     * Each listener has one slot: setting a new one replaces the old one, and null turns its
     * callbacks off.
     */
    private OnConnectListener onConnectListener;
    private OnMessageListener onMessageListener;
    private static LocalConnectManager instance;

    public static LocalConnectManager getInstance() {
        synchronized (LocalConnectManager.class) {
            if (instance == null) {
                instance = new LocalConnectManager();
            }
            return instance;
        }
    }

    /**
     * One key serves both to XOR-encode payloads and as the app key in the device description sent
     * to peers.
     */
    private static String KEY = "YOUR_APP_KEY";

    /**
     * Looks up two adapter methods by reflection and calls them with 0 for the timeout and the
     * duration, in the connectable and discoverable scan mode. Any failure, including a null
     * adapter or a missing method, is printed and ignored.
     */
    public void setScanVisible() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(btAdapter, 0);
            setScanMode.invoke(btAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public void init(Application application, String uuid, int versionCode) {
        // Both values are stored before the listeners are registered, because the connect callback
        // reads versionCode and posUuid when it builds the device description.
        this.versionCode = versionCode;
        posUuid = uuid;

        // The port comes from the system property horai.lan.port, defaulting to 8349; reconnect
        // settings are a 5000 ms interval and 100 times.
        Config config = new Config() {

            @Override
            public String getUUID() {
                return posUuid;
            }

            @Override
            public int getPort() {
                return Integer.getInteger("horai.lan.port", 8349);
            }

            @Override
            public long getReConnectTimeInterval() {
                return 5000L;
            }

            @Override
            public int getReConnectTimes() {
                return 100;
            }
        };
        config.setServer(true);
        // onInit ignores isSuccess, so the scan mode is set whether or not the library started.
        NBConnect.getInstance().init(application, config, false, new OnInitStateListener() {
            @Override
            public void onInit(boolean isSuccess, String msg, String ip) {
                setScanVisible();
            }
        });


        // 初始化 连接监听
        NBConnect.getInstance().addOnConnectStateListener(LocalConnectManager.class.getName(), new OnConnectStateListener() {
            @Override
            public void onConnectingOrSuccess(final BaseDevice device, int type) {
                // 2: 已连接
                if (device.getConnectStatus() == 2) {
                    String targetDeviceInfo = String.format("Device uuid: %s, ip: %s, mac: %s",
                            device.getUuid(), device.getRemoteAddress(), device.getMacAddress());
                    TVNovaLogUtil.i(getClass(), "Connect Success, ", targetDeviceInfo);
                    // 连接成功 给对方上送设备信息
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setConnectType(device.getConnectType());
                    deviceInfo.setDeviceName(NBConnect.getInstance().getConfig().getDeviceName());
                    String bluetoothMacAddress = BluetoothUtils.getLocalBluetoothMac();
                    deviceInfo.setMacAddress(bluetoothMacAddress);
                    deviceInfo.setPort(NBConnect.getInstance().getConfig().getPort());
                    deviceInfo.setRemoteAddress(NBConnect.getInstance().getConfig().getIp());
                    // The UUID falls back from the library config to posUuid to the Bluetooth MAC;
                    // if the first two are both empty, the MAC string becomes the UUID the peer
                    // sees.
                    String deviceUuid = NBConnect.getInstance().getConfig().getUUID();
                    if (TextUtils.isEmpty(deviceUuid)) {
                        deviceUuid = posUuid;
                    }
                    if (TextUtils.isEmpty(deviceUuid)) {
                        deviceUuid = bluetoothMacAddress;
                    }
                    deviceInfo.setUuid(deviceUuid);
                    deviceInfo.setAppKey(KEY);
                    deviceInfo.setVersionCode(versionCode);
                    deviceInfo.setDeviceType(1);

                    // 关闭广播 服务端
                    stopDiscover();
                    // Discovery stops before the description is sent, and startBroadCastServer is
                    // only called from init, so later peers cannot find this device by broadcast.
                    // The description goes out as plain JSON, not through EncodeUtil.
                    NBConnect.getInstance().send(device, MessageCode.CODE_CONNECT_SUCCESS, GsonUtil.GsonString(deviceInfo));
                    if (onConnectListener != null) {
                        onConnectListener.onConnect();
                    }

                    // The debug line is written only while the report holds no recorded
                    // connection.
                    if (!DeviceConnectReportManager.INSTANCE.hasConnected()) {
                        LocalLanLogUtilsKt.debugLog(DeviceStatusChangeEvent.class, "tag_connection_log",
                                "LocalConnectManager -> 设备连接成功， 设备信息：" + targetDeviceInfo, null);
                    }
                    // 统计设备连接情况
                    DeviceConnectReportManager.INSTANCE.recordDeviceConnected();
                }
            }

            @Override
            public void onConnectFailed(final BaseDevice device, int type, String msg) {
                // A failure reaches the listener as a disconnect even when device is null; only
                // the detailed log needs the device.
                if (onConnectListener != null) {
                    onConnectListener.onDisConnect();
                }
                if (device != null) {
                    String targetDeviceInfo = String.format("Device uuid: %s, ip: %s, mac: %s, message: %s",
                            device.getUuid(), device.getRemoteAddress(), device.getMacAddress(), msg);
                    TVNovaLogUtil.e(getClass(), "Connect Failed", targetDeviceInfo);
                }
                DeviceConnectReportManager.INSTANCE.recordDeviceConnectErrorMsg(msg);
                LocalLanLogUtilsKt.debugLog(DeviceStatusChangeEvent.class, "tag_connection_log",
                        "LocalConnectManager -> onConnectFailed, errorMsg:" + msg, null);
            }
        });
        NBConnect.getInstance().addOnMsgHandlerListener(LocalConnectManager.class.getName(), new OnMsgHandlerListener() {
            @Override
            public void onHandlerReadMsg(BaseDevice srcDevice, Message msg) {
                int code = msg.getCode();
                // Messages with codes of zero or below are dropped before decoding, listener
                // delivery or recording.
                if (code <= 0) {
                    return;
                }

                if (onMessageListener != null) {
                    String data = "";
                    try {
                        // If decoding fails, the listener still gets the code, with an empty
                        // payload.
                        data = EncodeUtil.decode(msg.getData(), KEY);
                    } catch (Exception e) {
                        TVNovaLogUtil.e(getClass(), "EncodeUtil decode error", e);
                    }
                    onMessageListener.onMessage(code, data, srcDevice.getUuid());
                }
                // Any message with a positive code counts as a connection in the report, even when
                // no message listener is set.
                DeviceConnectReportManager.INSTANCE.recordDeviceConnected();
            }

            @Override
            public void onHandlerWriteMsg(BaseDevice srcDevice, Message msg) {
                // A write without a device is logged as an error and is not counted as a
                // connection.
                if (srcDevice == null) {
                    LocalLanLogUtilsKt.errorLog(DeviceStatusChangeEvent.class, "tag_connection_log",
                            "LocalConnectManager -> 设备写入信息， 设备为空", true, null);
                    return;
                }
                if (!DeviceConnectReportManager.INSTANCE.hasConnected()) {
                    String targetDeviceInfo = srcDevice.toString();
                    LocalLanLogUtilsKt.debugLog(DeviceStatusChangeEvent.class, "tag_connection_log",
                            "LocalConnectManager -> 设备连接成功， 设备信息：" + targetDeviceInfo, null);
                }
                DeviceConnectReportManager.INSTANCE.recordDeviceConnected();
            }

            @Override
            public void onHandleDisConnect(BaseDevice srcDevice, Message msg) {
                // The disconnect is recorded before it is logged.
                DeviceConnectReportManager.INSTANCE.recordDeviceDisConnect();

                String targetDeviceInfo = srcDevice.toString();
                LocalLanLogUtilsKt.debugLog(DeviceStatusChangeEvent.class, "tag_connection_log",
                        "LocalConnectManager -> onHandleDisConnect, 主动断开. BaseDevice: " + targetDeviceInfo, null);
            }
        });

        // 作为服务端开启广播
        startBroadCastServer();
    }

    // 开启发现服务主动广播
    private void startBroadCastServer() {
        isStartDiscover = true;
        // The discovery cache holds only the last device put into it: put overwrites it and clear
        // empties it.
        DeviceDiscoverManager.createInstance(new IDeviceHitCache() {

            com.sankuai.ng.common.discover.DeviceInfo deviceInfo;

            @Override
            public void put(com.sankuai.ng.common.discover.DeviceInfo device) {
                deviceInfo = device;
            }

            @Override
            public com.sankuai.ng.common.discover.DeviceInfo get() {
                return deviceInfo;
            }

            @Override
            public void clear() {
                deviceInfo = null;
            }
        });

        com.sankuai.ng.common.discover.DeviceInfo deviceInfo = new com.sankuai.ng.common.discover.DeviceInfo();
        // The discovery record carries the IP and device name taken from the NBConnect config.
        deviceInfo.deviceIp = NBConnect.getInstance().getConfig().getIp();
        deviceInfo.deviceName = NBConnect.getInstance().getConfig().getDeviceName();
        DeviceDiscoverManager.getInstance().registerDevice(deviceInfo);
    }

    // 停止对外发现
    private void stopDiscover() {
        // Only the first call after a start stops the discovery manager; later calls, such as one
        // made when a second peer connects, do nothing.
        if (isStartDiscover) {
            isStartDiscover = false;
            DeviceDiscoverManager.getInstance().stop();
        }
    }

    /**
     * Guards openBleBeDisCover so the library call is made only once; this class never resets the
     * flag.
     */
    public boolean hasOpenBleBeDisCover;

    // 设备被发现
    public void openBleBeDisCover(Activity activity) {
        if (!hasOpenBleBeDisCover) {
            hasOpenBleBeDisCover = true;
            NBConnect.getInstance().openBleBeDisCover(activity);
        }
    }

    // 当前已连接设备集合
    public List<BaseDevice> loadConnectedList() {
        // Keeps only devices with status 2, the same connected status the connect callback checks.
        List<BaseDevice> connectedList = new ArrayList<BaseDevice>();
        List<BaseDevice> allDevices = NBConnect.getInstance().loadAllDevices();
        for (BaseDevice d : allDevices) {
            if (d.getConnectStatus() == 2) {
                connectedList.add(d);
            }
        }
        return connectedList;
    }

    // 设置连接监听
    public void setOnConnectListener(OnConnectListener l) {
        onConnectListener = l;
    }

    // 接收消息监听
    public void setOnMessageListener(OnMessageListener l) {
        onMessageListener = l;
    }

    /**
     * An empty uuid means no filter, so the first connected device in the library's list gets the
     * message.
     */
    public void send(int code, String msg) {
        send("", code, msg);
    }

    // 发送消息
    public void send(String uuid, int code, String msg) {
        List<BaseDevice> allDevices = NBConnect.getInstance().loadAllDevices();
        for (BaseDevice d : allDevices) {
            if (d.getConnectStatus() == 2) {
                // When a uuid is given, connected devices with a different uuid are skipped.
                if (!TextUtils.isEmpty(uuid) && !d.getUuid().equals(uuid)) {
                    // 当前uuid不对应，跳过
                    continue;
                }
                String msgStr = EncodeUtil.encode(msg, KEY);
                NBConnect.getInstance().send(d, code, msgStr);
                // The loop stops after the first send, so each message reaches at most one device
                // even if several are connected.
                break;
            }
        }

    }

    public void setPosUuid(String uuid) {
        // No empty check happens here; HoraiConnectManager filters out empty values before
        // calling.
        posUuid = uuid;
    }

    public void connect(String ip) {
        // Uses the same port property and default as the server config, then pings the IP in the
        // background to log whether it is reachable.
        NBConnect.getInstance().connect(ip, Integer.getInteger("horai.lan.port", 8349));
        PingUtils.pingAsync(ip);
    }

    public void connectByMac(String mac) {
        NBConnect.getInstance().connect(mac);
    }
}
