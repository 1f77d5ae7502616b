/*
 * Keeps a static, process-wide list of Bluetooth chat services, one per remote device, and offers
 * lookups over it by device address and connection state. getNewBluetoothChatService starts each
 * new service and registers it in the same call. remove and removeAll stop services before
 * dropping them from the list. Addresses of connected devices can be saved to shared preferences
 * and later read back, opening a fresh service for each saved address.
 */
package com.dianping.horaitv.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.edmobile.bluetoothserver.utils.BluetoothServerUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothChatManager {

    /**
     * Every static method shares this list, and getChatServiceList hands out this same instance,
     * so changes made by callers affect all later lookups.
     */
    private static List<BluetoothChatService> chatServiceList = new ArrayList<BluetoothChatService>();

    public static List<BluetoothChatService> getChatServiceList() {
        return chatServiceList;
    }

    /**
     * 获得已连接chatService的列表
     */
    public static List<BluetoothChatService> getConnectedChatServiceList() {
        // Builds a new list on each call, so callers can iterate it while services are added to or
        // removed from the shared list.
        List<BluetoothChatService> list = new ArrayList<>();
        for (BluetoothChatService bluetoothChatService : chatServiceList) {
            if (bluetoothChatService.hasConnectedDevice()) {
                list.add(bluetoothChatService);
            }
        }
        return list;
    }

    /**
     * The service is started before it is added, so every service registered through here has
     * already had start called.
     */
    public static BluetoothChatService getNewBluetoothChatService() {
        BluetoothChatService bluetoothChatService = new BluetoothChatService("[connection_end]");
        bluetoothChatService.setAutoDisconnect(true);
        bluetoothChatService.start();
        chatServiceList.add(bluetoothChatService);
        return bluetoothChatService;
    }

    /**
     * Stops the service before dropping it from the shared list.
     */
    public static void remove(BluetoothChatService chatservice) {
        chatservice.stop();
        chatServiceList.remove(chatservice);
    }

    /**
     * 断开所有蓝牙
     */
    public static void removeAll() {
        // Null entries are skipped when stopping, and the clear afterwards drops them along with
        // the rest.
        for (BluetoothChatService chatservice : chatServiceList) {
            if (chatservice != null) {
                chatservice.stop();
            }
        }
        chatServiceList.clear();
    }

    /**
     * Matches on the MAC address of each service's connected device and returns the first match,
     * or null when none matches; services with no connected device are skipped.
     */
    public static BluetoothChatService getBluetoothChatService(BluetoothServerDevice device) {
        for (BluetoothChatService chatService : chatServiceList) {
            BluetoothServerDevice connectDevice = chatService.getConnectedDevice();
            if (connectDevice != null && connectDevice.getBluetoothDeivce().getAddress().equals(device.getBluetoothDeivce().getAddress()) ) {
                return chatService;
            }
        }
        return null;
    }

    public static int getBluetoothDeivceState(BluetoothServerDevice device) {
        BluetoothChatService service = getBluetoothChatService(device);
        // Returns 0 when no registered service is linked to the device.
        return service != null ?  service.getState() : 0;
    }

    public static boolean isConnected(String macAddress) {
        // Only services that report a connected device are checked.
        for (BluetoothChatService service : getConnectedChatServiceList()) {
            if (service != null && service.getConnectedDevice() != null && service.getConnectedDevice().getBluetoothDeivce() != null && service.getConnectedDevice().getBluetoothDeivce().getAddress().equals(macAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把当前连接上的设备保存到本地，用于自动连接
     */
    public static void saveConnectedDevice(Context context){
        // Example: connected devices A and B give "A,B,", and the substring below cuts the
        // trailing comma to store "A,B". With no devices a lone comma is appended, so the same cut
        // stores an empty string instead of calling substring with an end of -1.
        StringBuilder stringBuilder = new StringBuilder();
        for (BluetoothChatService service : getConnectedChatServiceList()) {
            String MacAddress = service.getConnectedDevice().getBluetoothDeivce().getAddress();
            stringBuilder.append(MacAddress).append(",");
        }
        if(stringBuilder.length() == 0){
            stringBuilder.append(",");
        }
        SharedPreferences sharedPref = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("addressList", stringBuilder.substring(0, stringBuilder.length() - 1));
        editor.commit();
    }

    /**
     * 恢复自动连接
     */
    public static void restoreConnectedDevice(Context context, BluetoothServerCallback mConnectCallBack){
        SharedPreferences sharedPref = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        String savedAddresses = sharedPref.getString("addressList", "");
        // An empty saved value splits into a single empty entry; only addresses for which
        // getBluetoothDevice returns a device lead to a connection.
        String addressList[] = savedAddresses.split(",");
        for(String MacAddress : addressList) {
            BluetoothDevice bluetoothDevice = BluetoothServerUtils.getBluetoothDevice(MacAddress);
            if (bluetoothDevice != null) {
                BluetoothServerDevice bluetoothServerDevice = new BluetoothServerDevice(bluetoothDevice);
                // Each restored address gets its own new, started and registered service before
                // connect is called with the caller's callback.
                BluetoothChatService chatservice = getNewBluetoothChatService();
                chatservice.connect(bluetoothServerDevice, false, mConnectCallBack);
            }
        }
    }

    public static void requestBluetoothDiscoverable(Activity act) {
        // Asks the system to make this device discoverable for 300 seconds; any failure to start
        // the request is swallowed silently.
        try {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            act.startActivity(discoverableIntent);
        } catch (Throwable throwable) {

        }
    }
}
