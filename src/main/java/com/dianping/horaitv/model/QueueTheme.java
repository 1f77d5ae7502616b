/*
 * Color scheme for the queue screen: a theme type plus four colors kept as ints. Each setter takes
 * a color string and stores the int returned by CommonUtils.HextoColor. Null, empty or literal
 * "null" input is skipped and the previous value stays, so any color never validly set remains 0.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.dianping.horaitv.utils.CommonUtils;

/**
 * 队列配色方案
 */
public class QueueTheme {
    /**
     * These type values are public static but not final, so any code can reassign them.
     */
    public static int TYPE_PORTRAIT_1 = 1;
    public static int TYPE_PORTRAIT_2 = 2;
    public static int TYPE_LEFT_3 = 3;
    public static int TYPE_LEFT_0 = 0;
    //主题类型
    private int queueType;
    /**
     * 默认文字颜色
     */
    private int textColor;
    /**
     * 队列文字颜色
     */
    private int queueTextColor;
    /**
     * vip 队列文字颜色
     */
    private int vipTextColor;
    /**
     * 分隔色
     */
    private int dividerColor;

    /**
     * Leaves all four colors at 0.
     */
    public QueueTheme(int queueType) {
        this.queueType = queueType;
    }

    /**
     * Each color string goes through its setter, so a skipped argument such as "null" leaves that
     * color at 0.
     */
    public QueueTheme(int queueType, String textColor, String queueTextColor, String vipTextColor, String dividerColor) {
        this.queueType = queueType;
        this.setTextColor(textColor);
        this.setQueueTextColor(queueTextColor);
        this.setVipTextColor(vipTextColor);
        this.setDividerColor(dividerColor);
    }

    public int getQueueType() {
        return queueType;
    }

    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        // The literal string "null" is rejected like an empty one. For example,
        // setTextColor("null") leaves textColor as it was.
        if (!TextUtils.isEmpty(textColor) && !TextUtils.equals(textColor, "null")) {
            this.textColor = CommonUtils.HextoColor(textColor);
        }
    }

    public int getQueueTextColor() {
        return queueTextColor;
    }

    public void setQueueTextColor(String color) {
        if (!TextUtils.isEmpty(color) && !TextUtils.equals(color, "null")) {
            this.queueTextColor = CommonUtils.HextoColor(color);
        }
    }

    public int getVipTextColor() {
        return vipTextColor;
    }

    public void setVipTextColor(String vipTextColor) {
        if (!TextUtils.isEmpty(vipTextColor) && !TextUtils.equals(vipTextColor, "null")) {
            this.vipTextColor = CommonUtils.HextoColor(vipTextColor);
        }
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(String dividerColor) {
        if (!TextUtils.isEmpty(dividerColor) && !TextUtils.equals(dividerColor, "null")) {
            this.dividerColor = CommonUtils.HextoColor(dividerColor);
        }
    }
}
