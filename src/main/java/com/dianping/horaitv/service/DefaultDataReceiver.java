/*
 * Receives shop info, queue data and commands, and turns them into OnQueueInfoReceivedEvent posts
 * on the default EventBus; it also opens and tears down the ClientLanNeter client link. Shop info
 * with type 0 comes from the socket server. It stores shop fields in TVConfig, sets the heartbeat
 * interval and connects back to the sender. Once connected, the message listener sends codes of
 * 1000 and above to the onReceive handlers, which drop empty payloads and post through sendEvent.
 * Both shop info and start-connect messages must pass ConnectionHelper.isValidUnionid; otherwise
 * they are only logged.
 */
package com.dianping.horaitv.service;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.event.OnQueueInfoReceivedEvent;
import com.dianping.horaitv.model.ServerInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.ConnectionHelper;
import com.dianping.horaitv.utils.Constants;
import com.dianping.horaitv.utils.ServerIPHistoryManager;
import com.dianping.horaitv.utils.lannet.ClientLanNeter;
import com.dianping.horaitv.utils.lannet.client.Dispatcher;
import com.dianping.horaitv.utils.lannet.core.OnServerConnectListener;
import com.dianping.horaitv.utils.lannet.data.Message;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收各种数据的入口
 */

public class DefaultDataReceiver implements IDataReceiver {

  /**
   * Serialises ShopInfo for non-LAN shop info; the connect callback builds its own Gson instead.
   */
  private Gson gson;

  /**
   * Created on the first getInstance call and returned on every later one.
   */
  private static DefaultDataReceiver instance;

  public static DefaultDataReceiver getInstance() {
    if (instance == null) {
      instance = new DefaultDataReceiver();
    }
    return instance;
  }

  public DefaultDataReceiver() {
    gson = new Gson();
  }

  /**
   * SocketServerTask passes type 0; any other type skips connecting and re-posts the shop info as
   * JSON with from set to that type.
   */
  @Override public void onReceiveShopInfo(int type, ShopInfo shopInfo) {
    // Checked first, so a rejected unionid neither touches TVConfig nor connects or posts.
    if (!ConnectionHelper.isValidUnionid(shopInfo.unionid)) {
      sendAlreadyConnect();
      return;
    }
    if (type == 0) {
      // Shop info that arrives while a link is already up is ignored.
      if (!ClientLanNeter.getInstance().isConnected()) {
        Log.e("netty",
            "收到消息后准备连接排队 "
                + shopInfo.shopName
                + " "
                + shopInfo.shopId);
        NovaCodeLog.e(DefaultDataReceiver.class, "receive_shopInfo",
            "info=" + shopInfo.shopName + shopInfo.shopId);
        updateShopInfo(shopInfo);
        // The heartbeat is set here and set again inside tryConnect with the same dataApi.
        updateDataApi(shopInfo.dataApi);
        tryConnect(shopInfo.serverIp, shopInfo.serverPort, shopInfo.dataApi);
      }
    } else {
      OnQueueInfoReceivedEvent queueInfoReceivedEvent =
          new OnQueueInfoReceivedEvent(gson.toJson(shopInfo));
      // The unionid adopted is the one parsed back out of the serialised JSON.
      ConnectionHelper.setUnionid(queueInfoReceivedEvent.getUnionid());
      queueInfoReceivedEvent.setFrom(type);
      EventBus.getDefault().post(queueInfoReceivedEvent);
    }
  }

  /**
   * Null input leaves TVConfig unchanged; otherwise four static fields shared across the app are
   * overwritten.
   */
  private void updateShopInfo(ShopInfo shopInfo) {
    if (shopInfo != null) {
      TVConfig.uuid = shopInfo.uuid;
      TVConfig.shopId = shopInfo.shopId;
      TVConfig.connectUunidType = shopInfo.type;
      TVConfig.shopName = shopInfo.shopName;
    }
  }

  /**
   * Only writes a log entry; nothing is sent to either device.
   */
  private void sendAlreadyConnect() {
    NovaCodeLog.e(SocketServerTask.class, "ClientLanNeter", "该TV有另一台设备连接了");
  }

  /**
   * Reconnects from history with the fixed port and dataApi 1, giving a 3000 ms heartbeat; it does
   * nothing while connected.
   */
  public void tryConnect() {
    Log.e("netty", "准备连接");
    NovaCodeLog.e(DefaultDataReceiver.class, "try_connect_history",
        "ip=" + ServerIPHistoryManager.getInstance().getIPs());
    if (!ClientLanNeter.getInstance().isConnected()) {
      tryConnect(ServerIPHistoryManager.getInstance().getIPs(),
          String.valueOf(ServerIPHistoryManager.PORT));
    }
  }

  public void tryConnect(String ip, String port) {
    tryConnect(ip, port, 1);
  }

  /**
   * Returns silently unless ip and port are non-empty, port is not "0" and ip passes
   * CommonUtils.isboolIp; a non-numeric port makes Integer.parseInt throw NumberFormatException.
   */
  public void tryConnect(String ip, final String port, final int horaiAppDataApi) {
    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && !TextUtils.equals(port, "0")&&CommonUtils.isboolIp(ip)) {
      Log.e("netty", "准备连接" + ip + "：" + port);
      updateDataApi(horaiAppDataApi);
      ClientLanNeter.getInstance().connect(ip, Integer.parseInt(port), new OnServerConnectListener() {
        @Override public void onConnectSuccess() {
          // Announces this TV's device name first, and only records the address in history after
          // the connection has succeeded.
          ServerInfo info = new ServerInfo(CommonUtils.getDeviceName());
          Message message = new Message(1, Constants.CODE_CONNECT_SUCCESS, new Gson().toJson(info));
          ClientLanNeter.getInstance().send(message);
          if (!TextUtils.isEmpty(ip)) {
            ServerIPHistoryManager.getInstance().addIp(ip);
          }
        }

        @Override public void onConnectFailed(String failedMsg) {
          // If the link still counts as connected, the unionid is cleared and the disconnect path
          // runs, posting CODE_DISCONNECT; the address is then dropped from history either way.
          if (ClientLanNeter.getInstance().isConnected()) {
            ConnectionHelper.setUnionid("");
            onReceiveDisConnect(0);
          }
          ServerIPHistoryManager.getInstance().removeIp(ip);
          Log.e("lannet", "netty 连接断开");
          NovaCodeLog.e(DefaultDataReceiver.class, "connect_fail", "fail=" + failedMsg);
        }
      }, msg -> {
        // Codes below 1000 are ignored; an event is built for every other code but only
        // CODE_START_CONNECT posts it, while the other cases pass the raw data on.
        int code = msg.getCode();
        if (code >= 1000) {
          OnQueueInfoReceivedEvent onQueueInfoReceivedEvent =
              new OnQueueInfoReceivedEvent(msg.getData());
          onQueueInfoReceivedEvent.setFrom(0);
          switch (code) {
            case Constants.CODE_DISCONNECT:
              // Flag set before teardown; a later CODE_START_CONNECT resets it to false.
              ClientLanNeter.getInstance().setDoDisConnect(true);
              onReceiveDisConnect(0);
              break;
            case Constants.CODE_START_CONNECT:
              // A rejected unionid keeps the current unionid and the disconnect flag as they were.
              if (!ConnectionHelper.isValidUnionid(onQueueInfoReceivedEvent.unionid)) {
                sendAlreadyConnect();
                break;
              }
              ConnectionHelper.setUnionid(onQueueInfoReceivedEvent.unionid);
              ClientLanNeter.getInstance().setDoDisConnect(false);
              onQueueInfoReceivedEvent.code = code;
              NovaCodeLog.e(DefaultDataReceiver.class, "receive_connect", "code=" + msg.getCode());
              EventBus.getDefault().post(onQueueInfoReceivedEvent);
              break;
            case Constants.CODE_RECOMMAND:
              onReceiveRecommand(0, msg.getData());
              break;
            case Constants.CODE_SHOW_QRCODE:
              onReceiveQRCode(0, msg.getData());
              break;
            case Constants.CODE_CONFIG:
              onReceiveConfig(0, msg.getData());
              break;
            case Constants.CODE_TIPLIST:
              onReceiveTips(0, msg.getData());
              break;
            case Constants.CODE_QUEUE_INFO:
              onReceiveQueueList(0, msg.getData());
              break;
            case 2007:
              // Echoes the same payload back with code 2008 and first argument 0.
              Message message = new Message(0, 2008, msg.getData());
              ClientLanNeter.getInstance().send(message);
              break;
            default:
              break;
          }
        }
      });
    }
  }



  /**
   * dataApi 1 gives 3000 ms and 2 gives Dispatcher.HEART_BEAT_INTERVAL; any other value, such as
   * 0, keeps the current interval.
   */
  private void updateDataApi(int horaiAppDataApi) {
    if (horaiAppDataApi == 1) {
      ClientLanNeter.getInstance().setHeartBeatInterval(3000);
    } else if (horaiAppDataApi == 2) {
      ClientLanNeter.getInstance().setHeartBeatInterval(Dispatcher.HEART_BEAT_INTERVAL);
    }
  }

  /**
   * Like the other onReceive handlers, it ignores type and drops null or empty payloads.
   */
  @Override public void onReceiveQueueList(int type, String queueInfo) {
    if (!TextUtils.isEmpty(queueInfo)) {
      sendEvent(Constants.CODE_QUEUE_INFO, queueInfo);
    }
  }

  /**
   * For type 0 it acts only while connected: it disconnects, then posts CODE_DISCONNECT unless
   * BluetoothServerTask reports alive. An exception there is printed and no event is posted.
   */
  @Override public void onReceiveDisConnect(int type) {
    Log.e("lannet", (type == 0 ? "netty" : "蓝牙") + " 连接断开");
    if (type == 0) {
      if (ClientLanNeter.getInstance().isConnected()) {
        ClientLanNeter.getInstance().disConnect();
        try {
          if (!BluetoothServerTask.getInstance().isAlive()) {
            sendEvent(Constants.CODE_DISCONNECT, "");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      // Other types post a disconnect only when the LAN link is down, so the screen does not show
      // disconnected while LAN still works.
      if (!ClientLanNeter.getInstance().isConnected()) {
        sendEvent(Constants.CODE_DISCONNECT, "");
      }
    }
  }

  @Override public void onReceiveConfig(int type, String config) {
    if (!TextUtils.isEmpty(config)) {
      sendEvent(Constants.CODE_CONFIG, config);
    }
  }

  @Override public void onReceiveTips(int type, String tipList) {
    if (!TextUtils.isEmpty(tipList)) {
      sendEvent(Constants.CODE_TIPLIST, tipList);
    }
  }

  @Override public void onReceiveQRCode(int type, String showQRCode) {
    if (!TextUtils.isEmpty(showQRCode)) {
      sendEvent(Constants.CODE_SHOW_QRCODE, showQRCode);
    }
  }

  @Override public void onReceiveRecommand(int type, String recommand) {
    if (!TextUtils.isEmpty(recommand)) {
      sendEvent(Constants.CODE_RECOMMAND, recommand);
    }
  }

  /**
   * Called by SocketServerTask when dataApi is 0 or less, in place of connecting.
   */
  @Override public void onNeedUpdateHoraiAppVersion() {
    sendEvent(Constants.CODE_APP_NEED_UPDATE, "请将排队APP升级至2.6.0及以上版本");
  }

  /**
   * Single post point for all handlers; code tells subscribers which kind of payload content
   * holds.
   */
  public void sendEvent(int code, String content) {
    OnQueueInfoReceivedEvent onQueueInfoReceivedEvent = new OnQueueInfoReceivedEvent(content);
    onQueueInfoReceivedEvent.code = code;
    EventBus.getDefault().post(onQueueInfoReceivedEvent);
  }
}
