/*
 * Snapshot of the called numbers and the waiting queue. dealQueueData marks each queue entry whose
 * num matches any callingInfo.callNumber as already called, changes the entries in place and
 * returns the same list.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.dianping.horaitv.datasource.LoopItemDataSource;

import java.util.Arrays;
import java.util.List;

public class CurrentInfo extends BaseInfo {
    public List<CallingInfo> callingInfoList;
    public List<QueueInfo> queueInfoList;
    public long dataTimeStamp;


    /**
     * Returns the list untouched, possibly null, when either list is null or empty. Flags only go
     * from false to true. Example: called A3 and A5 against queue A3, A4 flags A3 only.
     */
    public List<QueueInfo> dealQueueData(){
        if(queueInfoList == null || queueInfoList.isEmpty()){
            return queueInfoList;
        }
        if(callingInfoList == null || callingInfoList.isEmpty()){
            return queueInfoList;
        }

        for(int i = 0;i< queueInfoList.size();i++){
            QueueInfo curQueue = queueInfoList.get(i);
            if(!curQueue.isInCallForTv){
                for (CallingInfo callingInfo:callingInfoList){
                    if(TextUtils.equals(callingInfo.callNumber,curQueue.num)){
                        curQueue.isInCallForTv = true;
                    }
                }

            }
        }

        return queueInfoList;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof CurrentInfo)) return false;
        CurrentInfo that = (CurrentInfo) o;

        // Wrapping each list in a one-element array makes Arrays.equals compare them with
        // List.equals, null-safe; dataTimeStamp and the BaseInfo fields are ignored.
        return  Arrays.equals(new List[]{callingInfoList}, new List[]{that.callingInfoList})
                && Arrays.equals(new List[]{queueInfoList}, new List[]{that.queueInfoList});
    }

    @Override
    public int hashCode() {
        return LoopItemDataSource.hash(callingInfoList, queueInfoList);
    }
}
