/*
 * Records connection lifecycle events of the LAN socket link both to Android logcat and to
 * NovaCodeLog, filed under the Dispatcher class. Each method that takes a Netty channel returns at
 * once when the channel is null. Otherwise it logs one of the short event constants as the tag,
 * with a text holding the server and client IPs read from the channel's remote and local
 * addresses. Boolean parameters choose between paired tags, such as the variant found by the
 * heartbeat thread versus the one found by Netty.
 */
package com.dianping.horaitv.utils.lannet.logevent;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.utils.lannet.client.Dispatcher;

import io.netty.channel.Channel;

public class LogEvent {
    private static final String TAG = "netty";

    /**
     * logConnectStatus appends the boolean to this tag, so entries read as ishconntrue or
     * ishconnfalse.
     */
    public final static String HEARTCONNECTSTATUS = "ishconn";//心跳时检测触发，连接存活true

    public final static String NETTYCONNECTSTATUS = "isnconn";//心跳时检测触发，连接存活true

    public final static String CONNECT = "connect";
    public final static String RECONNECT = "reconnect";

    public final static String EXCEPTIONDISCONNECT = "errordiscon";//异常被动断开
    public final static String ONDISCONNECT = "ondiscon";
    public final static String DODISCONNECT = "dodiscon";

    public final static String HEARTFAIL = "heartfail";//心跳失败

    //心跳线程超时未读检测到并主动断开
    public final static String NOTREADHEART = "h60snotread";
    //netty一分钟未读检测到
    public final static String NOTREADNETTY = "n60snotread";
    //n分钟没发消息
    public final static String NOTWRITE = "n60snotwrite";
    //既没有发消息也没有收消息
    public final static String DEAD = "ndead";

    public static String getClientIp(Channel channel) {
        if (channel == null) return null;
        // Relies on the address text starting with a slash, as in "/ip:port". substring(1) drops
        // the slash, and cutting at the last colon drops the port. Cutting at the last colon
        // rather than the first leaves the colons inside an IPv6 address intact.
        String address = channel.localAddress().toString().substring(1);

        if (address.contains(":")) {
            address = address.substring(0, address.lastIndexOf(":"));
        }
        return address;
    }

    public static String getServerIp(Channel channel) {
        if (channel == null) return null;
        // Same parsing as getClientIp, applied to the remote end of the channel.
        String address = channel.remoteAddress().toString().substring(1);

        if (address.contains(":")) {
            address = address.substring(0, address.lastIndexOf(":"));
        }
        return address;
    }


    public static void logHeartFail(String message) {
        // The only method that takes no channel, so it logs the message without the IP pair.
        String log = "heartfail心跳失败" + message;
        Log.d(TAG, log);
        NovaCodeLog.i(Dispatcher.class, "heartfail", "这个是i->" + log);
    }

    /**
     * isNetty picks the NETTYCONNECTSTATUS tag, otherwise HEARTCONNECTSTATUS. isConnected is
     * appended to the tag, so a live connection found by Netty logs isnconntrue.
     */
    public static void logConnectStatus(Channel channel, boolean isNetty, boolean isConnected) {
        if (channel == null) return;
        if (isNetty) {
            NovaCodeLog.i(Dispatcher.class, NETTYCONNECTSTATUS + isConnected, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
            Log.d(TAG, "心跳时检测 isConnected" + isConnected);
        } else {
            NovaCodeLog.i(Dispatcher.class, HEARTCONNECTSTATUS + isConnected, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
            Log.d(TAG, "心跳时检测 isAlive" + isConnected);
        }
    }

    /**
     * true logs the RECONNECT tag and false logs the CONNECT tag, both through NovaCodeLog.e.
     */
    public static void logConnect(Channel channel, boolean wasLastDoDisconnect) {
        if (channel == null) return;
        if (wasLastDoDisconnect) {
            Log.d(TAG, "重连(上次手动断开)");
            NovaCodeLog.e(Dispatcher.class, RECONNECT, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
        } else {
            Log.d(TAG, "重连(上次非手动或首次断开)");
            NovaCodeLog.e(Dispatcher.class, CONNECT, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
        }
    }

    /**
     * true logs DODISCONNECT, otherwise ONDISCONNECT.
     */
    public static void logDisConnect(Channel channel, boolean openeddo) {
        if (channel == null) return;
        if (openeddo) {
            Log.d(TAG, "断开(手动)");
            NovaCodeLog.e(Dispatcher.class, DODISCONNECT, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
        } else {
            Log.d(TAG, "断开(非手动或首次)");
            NovaCodeLog.e(Dispatcher.class, ONDISCONNECT, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
        }
    }

    /**
     * 异常触发断开
     */
    public static void logDisConnect(Channel channel, String callCause) {
        if (channel == null) return;
        // Here the logcat tag is fixed text and callCause is the message, the reverse of the other
        // methods. callCause is also appended to the remote entry after the IPs.
        Log.d("断开(异常触发)", callCause);
        NovaCodeLog.e(Dispatcher.class, EXCEPTIONDISCONNECT, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel) + " " + callCause);
    }

    /**
     * 一分钟未读到消息
     */
    public static void logNotRead(Channel channel, boolean isNetty) {
        // isNetty picks NOTREADNETTY, otherwise NOTREADHEART.
        if (channel == null) return;
        if (isNetty) {
            Log.d(TAG, "断开(netty一分钟未读到消息)-是netty触发=");
            NovaCodeLog.e(Dispatcher.class, NOTREADNETTY, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
        } else {
            Log.d(TAG, "断开(心跳过程发现一分钟未读到消息)-server直接断了网=");
            NovaCodeLog.e(Dispatcher.class, NOTREADHEART, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
        }
    }

    /**
     * 一分钟内心跳和消息都没写出去
     */
    public static void logNotWrite(Channel channel) {
        if (channel == null) return;
        Log.d(TAG, "断开（心跳和消息一分钟都没发送出去）");
        NovaCodeLog.e(Dispatcher.class, NOTWRITE, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
    }

    /**
     * 一分钟内既没发消息也没读到消息
     */
    public static void logDead(Channel channel) {
        // Logs under the DEAD tag and, like logNotWrite, takes no flag.
        if (channel == null) return;
        Log.d(TAG, "断开（一分钟没发也没收到消息）");
        NovaCodeLog.e(Dispatcher.class, DEAD, "serverIp:" + getServerIp(channel) + "clientIp:" + getClientIp(channel));
    }


}
