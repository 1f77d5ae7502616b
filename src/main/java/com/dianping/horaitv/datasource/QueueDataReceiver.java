/*
 * Receives messages from phones on the local network and from a periodic online poll, turns them
 * into queue, calling and config updates, and tells registered receivers about connect, disconnect
 * and data-source changes. The constructor wires LocalConnectManager's connect and message
 * listeners, so each incoming message goes through handleReceiveMsg, and it starts a 30-second
 * timer. handleReceiveMsg parses the payload by message code and hands it to QueueDataSource,
 * TVConfigManager or HoraiCallManager. lastLocalSyncTime and lastDataTime are shared by the
 * listeners, the timer and the online request: a stale local sync triggers an online fetch and
 * reconnect attempts, and two minutes without data reports a disconnect.
 */
package com.dianping.horaitv.datasource;

import android.text.TextUtils;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horai.locallan.connect.OnConnectListener;
import com.dianping.horaitv.cloudtv.CloudTVManager;
import com.dianping.horaitv.horaibase.HoraiServiceManager;
import com.dianping.horaitv.impl.IQueueActionReceiver;
import com.dianping.horaitv.mapimodel.OQWTvAllTableInfoResponse;
import com.dianping.horaitv.model.CallNumInfo;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.model.TVConfigInfo;
import com.dianping.horaitv.model.TableTypeInfo;
import com.dianping.horaitv.utils.GsonUtil;
import com.dianping.horaitv.utils.Mapi;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.horaitv.utils.callplayer.CustomVoiceInfo;
import com.dianping.horaitv.utils.callplayer.HoraiCallManager;
import com.dianping.horaitv.utils.callplayer.QueueVoiceUtils;
import com.dianping.model.SimpleMsg;
import com.dianping.networklog.Logan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 接收TV业务数据，并通知观察者
 */

public class QueueDataReceiver {

  private static final String TAG = "QueueDataReceiver";

  public static final int DATA_TYPE_OFFLINE = 0;
  public static final int DATA_TYPE_ONLINE = 1;

  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static QueueDataReceiver instance;

  /**
   * Receivers keyed by a caller-chosen name; registering again with the same key replaces the
   * earlier receiver.
   */
  private Map<String, IQueueActionReceiver> actionReceivers = new HashMap<>();
  /**
   * Device ids whose messages are dropped; filled when a device announces a different shop than
   * the accepted one, cleared by resetBlackList.
   */
  private Set<String> deviceBlackList = new HashSet<>();
  /**
   * Time of the last local connect, 0 when there is none or after disconnectTVConnection; the
   * timer starts online sync only while this is non-zero and older than 45 seconds.
   */
  private long lastLocalSyncTime = 0;
  /**
   * Time of the last local connect or successful online fetch; both two-minute liveness checks, in
   * checkSyncData and isValData, measure from it.
   */
  private long lastDataTime = 0;
  /**
   * Current data source; it starts offline, so the first local connect triggers no onChangeConnect
   * callbacks.
   */
  private int dataType = DATA_TYPE_OFFLINE;
  /**
   * Shop id of the accepted connection; "0" means no shop has been accepted yet.
   */
  private String prevShopId = "0";
  /**
   * Set when the first CODE_QUEUE_LIST_INFO message arrives and never cleared in this class; from
   * then on CODE_QUEUE_LIST is ignored and CODE_QUEUE_CHANGE is parsed as a full QueueInfo.
   */
  private boolean isNewInfo = false;

  public static QueueDataReceiver getInstance() {
    if (instance == null) {
      instance = new QueueDataReceiver();
    }
    return instance;
  }

  /**
   * Each construction also starts its own 30-second polling timer through checkSyncData.
   */
  public QueueDataReceiver() {

    LocalConnectManager.getInstance().setOnConnectListener(new OnConnectListener() {
      @Override
      public void onConnect() {
        // Both timestamps restart here, so the 45-second and two-minute checks count from this
        // connect.
        lastLocalSyncTime = System.currentTimeMillis();
        lastDataTime = lastLocalSyncTime;

        // Switches back to local data; receivers are notified only if the source was online.
        notifyChangeConnect(DATA_TYPE_OFFLINE);
      }

      @Override
      public void onDisConnect() {
        // Only the shop lock and blacklist are reset here; the timestamps stay, so the timer can
        // still start the online fallback after 45 seconds.
        resetBlackList();
      }
    });

    LocalConnectManager.getInstance().setOnMessageListener((int msgType, String data, String deviceId) ->
        handleReceiveMsg(msgType, data, deviceId));

    checkSyncData();
  }

  /**
   * 连接成功
   */
  public void notifyConnect(ShopInfo shopInfo) {
    // Calls onConnect on each registered non-null receiver, in the unspecified iteration order of
    // the HashMap.
    if (actionReceivers == null || actionReceivers.size() <= 0) {
      return;
    }
    Set<Map.Entry<String, IQueueActionReceiver>> entrySet = actionReceivers.entrySet();
    for (Map.Entry<String, IQueueActionReceiver> entry : entrySet) {
      IQueueActionReceiver actionReceiver = entry.getValue();
      if (null != actionReceiver) {
        actionReceiver.onConnect(shopInfo);
      }
    }
  }

  /** 连接断开 */
  public void notifyDisConnect() {
    if (actionReceivers == null || actionReceivers.size() <= 0) {
      return;
    }
    Set<Map.Entry<String, IQueueActionReceiver>> entrySet = actionReceivers.entrySet();
    for (Map.Entry<String, IQueueActionReceiver> entry : entrySet) {
      IQueueActionReceiver actionReceiver = entry.getValue();
      if (null != actionReceiver) {
        actionReceiver.onDisConnect();
      }
    }
  }

  /** 切换数据来源 */
  private void notifyChangeConnect(int dataType) {

    // Only a real change is stored and broadcast, so repeated successful online polls produce a
    // single onChangeConnect(DATA_TYPE_ONLINE).
    if (this.dataType == dataType) {
      return;
    }

    this.dataType = dataType;

    if (actionReceivers == null || actionReceivers.size() <= 0) {
      return;
    }
    Set<Map.Entry<String, IQueueActionReceiver>> entrySet = actionReceivers.entrySet();
    for (Map.Entry<String, IQueueActionReceiver> entry : entrySet) {
      IQueueActionReceiver actionReceiver = entry.getValue();
      if (null != actionReceiver) {
        actionReceiver.onChangeConnect(dataType);
      }
    }
  }


  public void registerActionReceiver(String key, IQueueActionReceiver actionReceiver) {
    // The new receiver ends up mapped under the key either way, replacing any previous one.
    if (actionReceivers.containsKey(key)) {
      actionReceivers.remove(key);
    }
    actionReceivers.put(key, actionReceiver);
  }

  public void unregisterActionReceiver(String key) {
    actionReceivers.remove(key);
  }

  /**
   * 处理从手机发来的消息
   *
   * @param deviceId 消息的来源Id
   */
  private void handleReceiveMsg(int msgType, String data, String deviceId) {

    // Blacklisted devices are ignored for every message type, including disconnect requests.
    if (deviceBlackList.contains(deviceId)) {
      return;
    }

    // Any exception from parsing or handling is caught and logged, so one bad payload does not
    // stop later messages from being handled.
    try {
      switch (msgType) {
        // 断开连接
        case MessageCode.CODE_DISCONNECT_SUCCESS:
          disConnectTVConnection();
          break;
        // 连接参数
        case MessageCode.CODE_CONNECT_SUCCESS:
          ShopInfo shopInfo = GsonUtil.GsonToBean(data, ShopInfo.class);

          // 已连接其他门店时，拒绝该设备并加入黑名单
          if (!TextUtils.equals(prevShopId, "0") && !TextUtils.equals(prevShopId, shopInfo.shopId)) {
            TVNovaLogUtil.e(QueueDataReceiver.class, "vul",
                shopInfo.shopId + " tries to connect " + prevShopId + "'s TV");
            // The rejected device stays blocked until resetBlackList runs on disconnect.
            deviceBlackList.add(deviceId);
          } else {
            // The first accepted shop locks prevShopId; e.g. with prevShopId "0", shop "12" is
            // accepted, a later message from shop "12" is accepted again, and a message claiming
            // shop "34" gets its device blacklisted.
            prevShopId = shopInfo.shopId;
            TVConfigManager.getInstance().updateShopInfo(shopInfo);
            // 连接成功
            notifyConnect(shopInfo);
          }

          break;
        // 队列整组数据刷新
        case MessageCode.CODE_QUEUE_LIST:
          if (isNewInfo) {            // 已经收到的最新的队列了，这里不用处理
            return;
          }
          // Parsing runs on the io scheduler and the list is applied on the main thread; a parse
          // failure reaches the error callback and is only logged.
          Observable.create(subscriber -> {
            subscriber.onStart();
            subscriber.onNext(GsonUtil.GsonToDto(data, QueueInfo[].class));
            subscriber.onCompleted();
          }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(o -> {
                QueueDataSource.getInstance().updateQueueList((List<QueueInfo>) o);
              }, throwable -> {
                TVNovaLogUtil.e(QueueDataReceiver.class, "queueInfoList", throwable.getMessage());
              });
          break;
        // 某个排队信息更新
        case MessageCode.CODE_QUEUE_UPDATE:
          // Applied synchronously on the listener's thread, unlike the full-list messages.
          QueueInfo queueInfo = GsonUtil.GsonToBean(data, QueueInfo.class);
          QueueDataSource.getInstance().updateQueueInfo(queueInfo);
          break;
        // 某个排队的状态变更
        case MessageCode.CODE_QUEUE_CHANGE:
          // With the newer protocol the payload is a whole QueueInfo; otherwise it is a JSON
          // object with only orderViewId and status, applied to the matching entry of the stored
          // queue list.
          if (isNewInfo) {
            QueueInfo info = GsonUtil.GsonToBean(data, QueueInfo.class);
            QueueDataSource.getInstance().updateQueueInfo(info);
          }else{
            JSONObject jsonObject = new JSONObject(data);
            String orderViewId = jsonObject.getString("orderViewId");
            int status = jsonObject.getInt("status");
            QueueDataSource.getInstance().updateQueueOrderStatus(orderViewId, status);
          }
          break;
        // 排号列表刷新（新收银通信协议） 收银 -> TV
        case MessageCode.CODE_QUEUE_LIST_INFO:
          // The flag is set before the asynchronous parse, so a CODE_QUEUE_LIST that arrives right
          // after is already ignored.
          isNewInfo = true;
          Observable.create(subscriber -> {
            subscriber.onStart();
            subscriber.onNext(GsonUtil.GsonToDto(data, QueueItemInfo[].class));
            subscriber.onCompleted();
          }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(o -> {
                QueueDataSource.getInstance().updateCurrentList((List<QueueItemInfo>) o);
              }, throwable -> {
                TVNovaLogUtil.e(QueueDataReceiver.class, "queueListInfo", throwable.getMessage());
              });
          break;
        // 呼叫列表刷新（新收银通信协议） 收银 -> TV
        case MessageCode.CODE_QUEUE_CALL_INFO:
          // Replaces the whole calling list in QueueDataSource once parsing finishes on the main
          // thread.
          Observable.create(subscriber -> {
            subscriber.onStart();
            subscriber.onNext(GsonUtil.GsonToDto(data, CallingInfo[].class));
            subscriber.onCompleted();
          }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(o -> {
                QueueDataSource.getInstance().updateCallingList((List<CallingInfo>) o);
              }, throwable -> {
                TVNovaLogUtil.e(QueueDataReceiver.class, "queueListInfo", throwable.getMessage());
              });
          break;
        // 排队类型信息更新
        case MessageCode.CODE_CONFIG_TABLE:
          // The table types decide which rows QueueDataSource builds from old-protocol queue
          // lists.
          List<TableTypeInfo>  tableInfo = GsonUtil.GsonToDto(data, TableTypeInfo[].class);
          QueueDataSource.getInstance().updateTableInfo(tableInfo);
          break;
        // 语音更新
        case MessageCode.CODE_CONFIG_CALLPACKAGE:
          CustomVoiceInfo customVoiceInfo = GsonUtil.GsonToBean(data, CustomVoiceInfo.class);
          // The package download and the switch to it run only when the payload parsed to a
          // non-null object.
          if (customVoiceInfo != null) {
            QueueVoiceUtils.downloadVoicePackage(customVoiceInfo.getId(), customVoiceInfo);
            HoraiCallManager.getInstance().checkoutPackage(customVoiceInfo.getId(),
                customVoiceInfo.getTableNoVoiceStatus());
          }
          break;
        // TV配置变化
        case MessageCode.CODE_CONFIG_TV_CONFIG:
          TVConfigInfo configInfo = GsonUtil.GsonToBean(data, TVConfigInfo.class);
          TVConfigManager.getInstance().updateTVConfig(configInfo);
          break;
        // 模板信息更新
        case MessageCode.CODE_CONFIG_TV_TEMPLATE:
          TVConfigManager.getInstance().updateTvTemplateInfo(data);
          break;
        // 叫号语音播报
        case MessageCode.CODE_ACTION_CALL_PLAY:
          CallNumInfo callNumInfo = GsonUtil.GsonToBean(data, CallNumInfo.class);
          // A call with empty content plays nothing.
          if (!TextUtils.isEmpty(callNumInfo.getContent())) {
            HoraiCallManager.getInstance().playVoice(callNumInfo.getContent());
          }
          break;
        // 取消语音播报
        case MessageCode.CODE_ACTION_CALL_STOP:
          HoraiCallManager.getInstance().stopVoice();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      TVNovaLogUtil.e(QueueDataReceiver.class, "handleReceiveMsg error", e);
    }
  }

  /**
   * 这里请处理一次手机端断连的情况
   */
  public void disConnectTVConnection() {
    // Zeroing lastLocalSyncTime stops the timer from attempting online sync and reconnects;
    // zeroing lastDataTime makes isValData depend on the cloud sync state.
    lastLocalSyncTime = 0;
    lastDataTime = 0;
    notifyDisConnect();
    TVConfigManager.getInstance().clear();
    resetBlackList();
  }

  /**
   * 重置包含黑名单
   */
  private void resetBlackList() {
    prevShopId = "0";
    deviceBlackList.clear();
  }

  /**
   * 每30秒检测一次是否需要同步TV online数据
   */
  private void checkSyncData() {
    // First tick after 30 seconds, then every 30 seconds, each handled on the main thread; errors
    // are printed and end the subscription.
    Observable.interval(30, 30, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(i -> {

          long now = System.currentTimeMillis();
          // E.g. connect at t=0: the tick at 30 s does nothing, the tick at 60 s (60 > 45) starts
          // online sync and reconnect attempts, and this repeats every tick because nothing here
          // updates lastLocalSyncTime.
          if (lastLocalSyncTime > 0 && now - lastLocalSyncTime > 45 * 1000) {
            Logan.w("start syncOnlineData lastLocalSyncTime: " + lastLocalSyncTime,2);
            syncOnlineData();

            // Reconnects use the server IP and MAC saved with the shop info; when both are
            // present, both are tried.
            ShopInfo info = TVConfigManager.getInstance().getShopInfo();
            if (!TextUtils.isEmpty(info.serverIp)) {
              LocalConnectManager.getInstance().connect(info.serverIp);
              Logan.w("connect history ip: " + info.serverIp + " by syncOnlineData", 2);
            }
            if (!TextUtils.isEmpty(info.mac)) {
              LocalConnectManager.getInstance().connectByMac(info.mac);
              Logan.w("connect history mac: " + info.mac + " by syncOnlineData", 2);
            }
          }

          // Runs whatever the local state is; after disconnectTVConnection lastDataTime is 0, so
          // this fires notifyDisConnect on every tick.
          if (now - lastDataTime > 2 * 60 * 1000) { // 2分钟
            notifyDisConnect();
          }
        }, Throwable::printStackTrace);
  }

  /**
   * 同步TV online数据
   */
  private void syncOnlineData() {
    // No request is made without a stored shop token.
    if ((TVConfigManager.getInstance().getShopInfo() == null) ||
        (TextUtils.isEmpty(TVConfigManager.getInstance().getShopInfo().token))) {
      return;
    }
    String host = Mapi.HOST + Mapi.GET_TV_TABLE_INFO;
    // The shop info's debug flag selects the debug host.
    if (TVConfigManager.getInstance().getShopInfo().isDebug) {
      host = Mapi.HOST_DEBUG + Mapi.GET_TV_TABLE_INFO;
    }

    // Cache is disabled, so each poll reaches the server.
    MApiRequest request = BasicMApiRequest.mapiGet(host,
        CacheType.DISABLED, OQWTvAllTableInfoResponse.DECODER);

    HoraiServiceManager.INSTANCE.mapiService()
        .exec(request, new ModelRequestHandler<OQWTvAllTableInfoResponse>() {

          @Override
          public void onRequestFailed(MApiRequest<OQWTvAllTableInfoResponse> mApiRequest,
              SimpleMsg simpleMsg) {
            TVNovaLogUtil.e(QueueDataReceiver.class, "gett\"gettvtableinfo error\"vtableinfo error");
          }

          @Override
          public void onRequestFinish(MApiRequest<OQWTvAllTableInfoResponse> mApiRequest,
              OQWTvAllTableInfoResponse oqwTvAllTableInfoResponse) {
            // Success needs status 2000 and non-null infos; it refreshes lastDataTime, which keeps
            // the two-minute check satisfied, replaces the display list and switches the source to
            // online.
            if (oqwTvAllTableInfoResponse != null &&
                oqwTvAllTableInfoResponse.statusCode == 2000 &&
                oqwTvAllTableInfoResponse.infos != null) {
              lastDataTime = System.currentTimeMillis();
              QueueDataSource.getInstance().updateOnlineList(oqwTvAllTableInfoResponse.infos);
              notifyChangeConnect(DATA_TYPE_ONLINE);
              Logan.w("gettvtableinfo success infos: " + oqwTvAllTableInfoResponse.infos.length,
                  2);
            } else {
              // On failure lastDataTime is left as is, so repeated failures lead to the two-minute
              // disconnect notice.
              Logan.w("gettvtableinfo fail: " + ((oqwTvAllTableInfoResponse == null) ? "null" : oqwTvAllTableInfoResponse.statusCode),
                  2);
            }
          }
        });
  }


  /**
   * Reports whether the shown data is current: with no data yet (lastDataTime 0) it is false
   * unless cloud sync has started; otherwise it is true when data is at most two minutes old or
   * cloud data has synced. E.g. lastDataTime 0 with cloud sync started: the elapsed time is huge,
   * so the result equals hasSyncCloudData.
   */
  public boolean isValData() {
    if (lastDataTime == 0) {
      if (!CloudTVManager.INSTANCE.hasStartSync()) {
        return false;
      }
    }
    return System.currentTimeMillis() - lastDataTime <= 2 * 60 * 1000 ||
        CloudTVManager.INSTANCE.hasSyncCloudData();
  }
}
