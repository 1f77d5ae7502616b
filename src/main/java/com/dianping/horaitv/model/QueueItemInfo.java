/*
 * Display row for one table type: people range, current number, wait count, status color and a
 * list of queued numbers. isNeedWait reports whether a current number is present. equals and
 * hashCode cover every field except isDelay.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.dianping.horaitv.datasource.LoopItemDataSource;

import java.util.Arrays;
import java.util.List;

public class QueueItemInfo {
    public String tableTypeName;
    public int tableType;
    public String peopleCountRange;
    public String queueNum;
    public String waitCount;
    public String statusColor;
    public int isDelay;
    public List<String> queueNumList;
    public boolean isInCall = false;




    /**
     * TextUtils.isEmpty is true for null or "", so null and "" give false and "A12" gives true.
     */
    public boolean isNeedWait() {
        return !TextUtils.isEmpty(queueNum);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueueItemInfo)) return false;

        QueueItemInfo queueItemInfo = (QueueItemInfo) o;

        // The one-element array wrapping at the end lets Arrays.equals compare the number lists
        // with List.equals, and two null lists count as equal.
        if ( this.isInCall != queueItemInfo.isInCall
                || !TextUtils.equals(this.tableTypeName, queueItemInfo.tableTypeName)
                || this.tableType != queueItemInfo.tableType
                || !TextUtils.equals(this.peopleCountRange, queueItemInfo.peopleCountRange)
                || !TextUtils.equals(this.queueNum, queueItemInfo.queueNum)
                || !TextUtils.equals(this.waitCount , queueItemInfo.waitCount)
                || !TextUtils.equals(this.statusColor , queueItemInfo.statusColor)
                || !Arrays.equals(new List[]{this.queueNumList}, new List[]{queueItemInfo.queueNumList})
                ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return LoopItemDataSource.hash(tableTypeName, tableType, peopleCountRange, queueNum, waitCount, statusColor,
                queueNumList ,isInCall);
    }

}
