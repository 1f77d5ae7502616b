/*
 * Holds the TV's queue state (raw queue entries, table types, the calling list and the display
 * list built from them) and notifies registered listeners after each change. Updates arrive as
 * whole lists or single entries, and every path ends in updateCurrentList, which attaches called
 * numbers to each display row by table type or name, then notifies listeners. The display list is
 * filled directly, rebuilt from table types plus queue entries, or built from online results.
 * Calling entries added locally are timestamped and dropped after 20 seconds by a check the
 * main-thread handler reposts every 2 seconds while entries remain.
 */
package com.dianping.horaitv.datasource;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horaitv.mapimodel.OQWTvTableInfoResponse;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueInfo;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.TableTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 接收数据汇总，提供数据的功能
 */
public class QueueDataSource {

  public static final String TAG = "QueueDataSource";

  private static QueueDataSource instance;

  /**
   * Listeners keyed by name; registering a non-null listener under an existing key replaces it.
   */
  private Map<String, OnQueueDataListener> listeners = new HashMap<>();
  private List<QueueInfo> queueList = new ArrayList<>();  //排队信息列表
  private List<QueueItemInfo> currentList = new ArrayList<>();  //主列表（包括正在排队信息）
  /**
   * addCallingItem, removeCallingItem and checkCallingTime synchronize on this list; the reference
   * is final, so it stays the same lock object.
   */
  private final List<CallingInfo> callingInfoList = new ArrayList<>(); //正在呼叫的排队信息
  private List<TableTypeInfo> tableList = new ArrayList<>(); //排队类型列表

  /**
   * Main-thread handler that runs the repeating timeout check.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public static QueueDataSource getInstance() {
    synchronized (QueueDataSource.class) {
      if (instance == null) {
        instance = new QueueDataSource();
      }
      return instance;
    }
  }

  public List<QueueInfo> getQueueList() {
    return queueList;
  }

  public List<QueueItemInfo> getQueueItemList() {
    // Asking for the display list while no table types are known sends CODE_ACTION_GET_TABLE to
    // request them; the current list is returned unchanged either way.
    if(tableList.size() == 0){
      LocalConnectManager.getInstance().send(MessageCode.CODE_ACTION_GET_TABLE, "");
    }
    return currentList;
  }

  public List<CallingInfo> getCallingInfo() {
    return callingInfoList;
  }

  // 通过类型筛选可呼叫的排队信息
  public List<QueueInfo> query(int type) {

    // Returns entries of the given table type that are available and still in queue, in queueList
    // order, so the first one is the next number shown.
    List<QueueInfo> result = new ArrayList<>();

    if (queueList == null || queueList.size() == 0) {
      return result;
    }

    for (QueueInfo info : queueList) {
      if (info == null) continue;
      if (info.tableType == type) {
        if (info.available == QueueInfo.QUEUE_INFO_AVAILABLE && info.status == QueueInfo.IN_QUEUE) {
          result.add(info);
        }
      }
    }
    return result;
  }

  /**
   * 增量更新某一个队列信息
   */
  public void updateQueueInfo(QueueInfo queueInfo) {
    // IN_CALL adds or refreshes a calling entry, finished states remove it, other statuses only
    // refresh the display; queueList itself is not changed here.
    if (QueueInfo.IN_CALL == queueInfo.status) {
      addCallingItem(queueInfo);
    }else if (QueueInfo.REPAST == queueInfo.status ||
        QueueInfo.SKIP_NUM == queueInfo.status ||
        QueueInfo.CANCEL == queueInfo.status) {
      removeCallingItem(queueInfo.orderViewId);
    }
    updateCurrentList();
  }

    /**
   * 更新队列状态
   */
  public void updateQueueOrderStatus(String orderId, int orderStatus) {

    if (TextUtils.isEmpty(orderId)) {
      return;
    }

    if (null != queueList && queueList.size() > 0) {
      for (QueueInfo queue : queueList) {
        // Matches ignoring case and stops at the first match; for IN_CALL only the calling list
        // changes and the stored status is kept.
        if (queue.orderViewId.equalsIgnoreCase(orderId)) {
          // 修改状态
          if (QueueInfo.IN_CALL == orderStatus) {
            addCallingItem(queue);
          }else{
            queue.status = orderStatus;
            if (QueueInfo.REPAST == orderStatus ||
                QueueInfo.SKIP_NUM == orderStatus ||
                QueueInfo.CANCEL == orderStatus) {
              removeCallingItem(queue.orderViewId);
            }
          }
          break;
        }
      }
    }
    updateCurrentList();
  }

  private synchronized void removeCallingItem(String orderViewId) {
    synchronized (callingInfoList) {
      if (TextUtils.isEmpty(orderViewId)) {
        return;
      }
      for (CallingInfo info : callingInfoList) {
        // Breaking right after the removal ends the loop before the iterator is used again on the
        // changed list.
        if (info.orderViewId.equals(orderViewId)) {
          callingInfoList.remove(info);
          break;
        }
      }
      // Runs even when nothing matched; the public callers refresh once more afterwards.
      updateCurrentList();
    }
  }

  /**
   * 更新所有正在叫号的信息
   */
  public void updateCallingList(List<CallingInfo> infos) {
    // Entries come straight from the payload and no timeout check is scheduled here; entries with
    // time 0 are never expired by checkCallingTime.
    callingInfoList.clear();
    callingInfoList.addAll(infos);
    updateCurrentList();
  }

  private synchronized void addCallingItem(QueueInfo queueInfo) {

    synchronized (callingInfoList) {

      if (queueInfo == null) return;

      for (CallingInfo callingInfo : callingInfoList) {
        // A repeated call for the same order refreshes its time, restarting its 20-second window,
        // instead of adding a duplicate.
        if (callingInfo.orderViewId.equals(queueInfo.orderViewId)) {
          callingInfo.time = System.currentTimeMillis();
          return;
        }
      }
      CallingInfo info = new CallingInfo();
      info.tableType = queueInfo.tableType;
      info.orderViewId = queueInfo.orderViewId;
      // The shown number is flag and num concatenated, the same form the display rows use.
      info.callNumber = queueInfo.flag + queueInfo.num;
      info.time = System.currentTimeMillis();
      info.callNumberColor = "#0FFF32";
      info.tableTypeName = queueInfo.tableTypeName;
      callingInfoList.add(info);

      // Starts the 2-second timeout polling for the calling list.
      checkCallingTime();
    }
  }


  public void registerListener(String key, OnQueueDataListener onQueueDataListener) {
    if (null != onQueueDataListener) {
      if (listeners.containsKey(key)) {
        listeners.remove(key);
      }
      listeners.put(key, onQueueDataListener);
    }
  }

  public void unregisterListener(String key) {
    listeners.remove(key);
  }

  public void updateQueueList(List<QueueInfo> newQueueList) {
    if (newQueueList == null) return;
    queueList.clear();
    queueList.addAll(newQueueList);
    convertCurrentList();
  }

  /**
   * Builds one row per table type with non-zero status: wait count from query, the first waiting
   * number or "--", and a people range; isInCall set here is recomputed by updateCurrentList.
   */
  private void convertCurrentList() {
    currentList.clear();
    for(TableTypeInfo table : tableList){
      if(table.status != 0){
        List<QueueInfo> queueInfos = query(table.type);
        QueueItemInfo item = new QueueItemInfo();
        item.tableTypeName = table.tableName;
        // E.g. minPeople 2 and maxPeople 4 give "2-4人".
        item.peopleCountRange = String.format("%d-%d人",table.minPeople,table.maxPeople);
        item.waitCount = String.valueOf(queueInfos.size());
        boolean isCalling = false;
        for(CallingInfo info: callingInfoList){
          if(info.tableType == table.type){
            isCalling = true;
            break;
          }
        }
        item.isInCall = isCalling;
        if(queueInfos.size() > 0){
          item.queueNum = queueInfos.get(0).flag + queueInfos.get(0).num;
          item.statusColor = "#0FFF32";
        }else{
          item.queueNum = "--";
          item.statusColor = "#FFFFFF";
        }
        currentList.add(item);
      }
    }
    updateCurrentList();
  }


  public void updateCurrentList(List<QueueItemInfo> newList) {
    currentList.clear();
    if(newList != null)
      currentList.addAll(newList);
    updateCurrentList();
  }

  /**
   * 更新叫号
   */
  public void updateCurrentList() {
    // A calling entry joins a row when the table types are equal, or else when the names match
    // ignoring case; each call rebuilds the number lists from scratch.
    for (QueueItemInfo item : currentList) {
      if (item.queueNumList == null) {
        item.queueNumList = new ArrayList<>();
      }else {
        item.queueNumList.clear();
      }

      for (CallingInfo info : callingInfoList) {
        if (item.tableType == info.tableType) {
          item.queueNumList.add(info.callNumber);
        }else if (null != item.tableTypeName &&
            item.tableTypeName.equalsIgnoreCase(info.tableTypeName)) {
          item.queueNumList.add(info.callNumber);
        }
      }

      // A row is in call exactly when at least one called number was attached.
      item.isInCall = item.queueNumList.size() > 0;
    }
    notifyUpdate();
  }

  public void updateOnlineList(OQWTvTableInfoResponse[] infos) {

    // A null or empty online result leaves the current display list untouched.
    if (infos == null || infos.length <= 0) {
      return;
    }

    currentList.clear();

    for (int i = 0; i < infos.length; i++) {
      OQWTvTableInfoResponse info = infos[i];
      QueueItemInfo item = new QueueItemInfo();
      item.waitCount = String.valueOf(info.waitCount);
      // E.g. waitCount 3 with nextOrderNo "B07" shows "B07" in green; waitCount 0 shows "--" in
      // white whatever nextOrderNo holds.
      if (info.waitCount == 0 || TextUtils.isEmpty(info.nextOrderNo)) {
        item.statusColor = "#FFFFFF";
        item.queueNum = "--";
      } else {
        item.statusColor = "#0FFF32";
        item.queueNum = info.nextOrderNo;
      }


      item.tableTypeName = info.tableTypeName;

      item.peopleCountRange = info.tableLable;
      currentList.add(item);
    }
    updateCurrentList();
  }

  /**
   * 接收并转换、更新排队类型列表
   */
  public void updateTableInfo(List<TableTypeInfo> newList) {
    if (newList == null) return;
    tableList.clear();
    tableList.addAll(newList);
    // A queue list from 2001 is rebuilt with the new tables; 2006 fills currentList itself.
    if (queueList.isEmpty()) {
      updateCurrentList();
    } else {
      convertCurrentList();
    }
  }

  private void notifyUpdate() {
    if (listeners == null || listeners.size() <= 0) {
      return;
    }
    Set<Map.Entry<String, OnQueueDataListener>> entrySet = listeners.entrySet();
    for (Map.Entry<String, OnQueueDataListener> entry : entrySet) {
      OnQueueDataListener onQueueDataListener = entry.getValue();
      if (null != onQueueDataListener) {
        onQueueDataListener.onUpdate();
      }
    }
  }

  /**
   * One runnable instance, so removeCallbacksAndMessages and postDelayed always act on the same
   * pending check.
   */
  private Runnable checkInCallTimeRunnable = () -> checkCallingTime();

  /**
   * 轮询呼叫中的Item，判断是否超时需要移除
   */
  private void checkCallingTime() {
    synchronized (callingInfoList) {
      boolean hasRemove = false;
      long now = System.currentTimeMillis();
      List<CallingInfo> newInfos = new ArrayList<>();
      for (CallingInfo info : callingInfoList) {
        if (info.time == 0) {       // 未记录时间的不做超时处理
          newInfos.add(info);
        } else if (now - info.time > 20 * 1000) {
          hasRemove = true;
        } else {
          newInfos.add(info);
        }
      }

      // The kept entries are copied back into the same list object, so the lock and getCallingInfo
      // callers keep seeing this list.
      callingInfoList.clear();
      callingInfoList.addAll(newInfos);

      if (hasRemove) {
        updateCurrentList();
      }
      // 两秒后再次检查
      if (callingInfoList.size() > 0) {
        // Clearing every pending post first leaves at most one check queued; polling stops once
        // the list is empty.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(checkInCallTimeRunnable, 2000);
      }
    }

  }


}
