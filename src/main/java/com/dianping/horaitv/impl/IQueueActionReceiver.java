package com.dianping.horaitv.impl;

import com.dianping.horaitv.model.ShopInfo;

/**
 * Callbacks for connection changes and wait-count changes from the queue system.
 */
public interface IQueueActionReceiver {

    /**
     * 连接上排队系统
     *
     * @param shopInfo 商户信息
     */
    void onConnect(ShopInfo shopInfo);

    /**
     * 与排队系统断开连接
     */
    void onDisConnect();

    /**
     * 等位数目发生改变
     *  @param dataType
     *
     */
    void onChangeConnect(int dataType);

   }
