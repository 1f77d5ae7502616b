/*
 * Queue ticket data: status codes one to nine, availability constants and ticket details. @Keep
 * stops code shrinking from removing or renaming the class and its members.
 */
package com.dianping.horaitv.model;

import android.support.annotation.Keep;

@Keep
public class QueueInfo {
    public static final int IN_TAKE_NUM = 1;
    public static final int TAKE_NUM_FAILURE = 2;
    public static final int IN_QUEUE = 3;
    public static final int IN_CALL = 4;
    public static final int REPAST = 5;
    public static final int SKIP_NUM = 6;
    public static final int IN_CANCEL = 7;
    public static final int CANCEL = 8;
    public static final int FAILURE = 9;


    /**
     * 队列信息是否有效
     */
    public static final int QUEUE_INFO_AVAILABLE = 0;   //有效
    public static final int QUEUE_INFO_UNAVAILABLE = 1;  //无效

    public int available;
    public int status;
    /**
     * CurrentInfo.dealQueueData matches this ticket number against called numbers to set
     * isInCallForTv.
     */
    public String num;
    public String flag;
    public int tableType ;
    public String tableTypeName ;
    public String orderViewId ;  //订单ID
    public boolean isInCallForTv; //本地用，是否是已经呼叫过的


}
