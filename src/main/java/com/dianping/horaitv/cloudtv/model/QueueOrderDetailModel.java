/*
 * Carries one queue order as public fields and serves IQueueOrderInfo from them. Several getters
 * read differently named fields, and four return a constant 0. @Keep on the class stops code
 * shrinking from stripping or renaming it.
 */
package com.dianping.horaitv.cloudtv.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;

@Keep
public class QueueOrderDetailModel implements Serializable,IQueueOrderInfo {

  /**
   * 队列中的位置
   * */
  public int index;

  /**
   * 排队单view id
   */
  @Nullable
  public String orderViewId;

  /**
   * 号码
   */
  @Nullable
  public String queueNo;

  /**
   * 数字号码
   */
  public int no;

  /**
   * 排序权重
   */
  public int sortNum;

  /**
   * 号牌颜色标识
   */
  public int reset;

  /**
   * 下单方
   */
  public int source;

  /**
   * 订单状态
   */
  public int status;

  /**
   * 手机号
   */
  @Nullable
  public String phoneNo;

  /**
   * 扫码状态
   */
  public int scanCodeStatus;

  /**
   * 皮肤类型
   */
  public int tableType;

  /**
   * 皮肤名字
   */
  @Nullable
  public String tableTypeName;

  /**
   * 皮肤标识
   */
  @Nullable
  public String tableTypeFlag;

  /**
   * 号牌类型
   */
  public int reserve;

  /**
   * 加入排队时间
   */
  public long addTime;

  /**
   * 排队时预约用餐时间
   */
  public long mealTime;

  /**
   * 等待时间, 单位:分钟
   */
  public int waitingMinutes;

  /**
   * 订单备注
   */
  @Nullable
  public String orderRemark;

  /**
   * 人数
   */
  public int peopleCount;

  /**
   * 过号时间
   */
  public long passTime;

  /**
   * 叫号次数
   */
  public int callNoCount;

  /**
   * 二维码地址
   */
  @Nullable
  public String qrCodeUrl;

  /**
   * 二维码uuid
   */
  @Nullable
  public String qrCodeUuid;

  /**
   * 首次呼叫时间
   */
  public long firstCallTime;

  /**
   * 撤销的时间
   */
  public long revokeTime;

  /**
   * 打印次数
   */
  public int printCount;

  @Override
  public String getOrderViewId() {
    return orderViewId;
  }

  /**
   * Returns the table type flag, which may be null.
   */
  @Override
  public String getFlag() {
    return tableTypeFlag;
  }

  /**
   * Returns the numeric field no, not the text queueNo.
   */
  @Override
  public int getNum() {
    return no;
  }

  @Override
  public int getTableType() {
    return tableType;
  }


  @Override
  public String getTableTypeName() {
    return tableTypeName;
  }

  @Override
  public String getPhoneNo() {
    return phoneNo;
  }

  /**
   * Reads callNoCount.
   */
  @Override
  public int getCallTimes() {
    return callNoCount;
  }

  @Override
  public long getAddTime() {
    return addTime;
  }

  @Override
  public long getMealTime() {
    return mealTime;
  }


  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public long getPassTime() {
    return passTime;
  }

  /**
   * Returns firstCallTime, the time of the first call, not of the latest.
   */
  @Override
  public long getCallTime() {
    return firstCallTime;
  }

  @Override
  public int getSource() {
    return source;
  }

  /**
   * True only when passTime is strictly later than mealTime. For example, mealTime 1000 and
   * passTime 1200 give true, while equal values, including both left at 0, give false.
   */
  @Override
  public boolean isDelay() {
    return passTime > mealTime;
  }

  @Override
  public String getOrderRemark() {
    return orderRemark;
  }

  /**
   * Fixed at 0 here, as are getHighPriority, getIgnoreQueue and isMember, since no field backs
   * them.
   */
  @Override
  public int getAvailable() {
    return 0;
  }

  @Override
  public int getHighPriority() {
    return 0;
  }

  @Override
  public int getIgnoreQueue() {
    return 0;
  }

  @Override
  public int isMember() {
    return 0;
  }
}
