/*
 * Callbacks through which data sources pass shop info, queue data, settings and disconnects to a
 * receiver; type identifies the source, 0 being the socket server.
 */
package com.dianping.horaitv.service;

import com.dianping.horaitv.model.ShopInfo;

public interface IDataReceiver {

  void onReceiveShopInfo(int type, ShopInfo shopInfo);

  void onReceiveQueueList(int type, String queueInfo);

  void onReceiveDisConnect(int type);

  void onReceiveConfig(int type, String config);

  void onReceiveTips(int type, String tiplist);

  void onReceiveQRCode(int type, String showQRCode);

  void onReceiveRecommand(int type, String recommand);

  void onNeedUpdateHoraiAppVersion();
}
