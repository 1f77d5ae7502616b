/*
 * Judges the network from the last 8 request result codes. updateStatusCode pushes each code into
 * a sliding ResultList, which keeps counters of timeouts, negative network-error codes and an
 * unbroken run of cannot-send codes. OFFLINE is then checked before BAD, and the internal listener
 * gets a fresh snapshot tagged NET_CHANGED_SOURCE. The return value tells whether the listener was
 * called; a healthy window reports nothing. clear resets the window and every counter.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.support.annotation.NonNull;

import com.dianping.nvnetwork.ErrorCode;
import com.dianping.nvnetwork.util.Log;

import java.util.LinkedList;

/**
 * 根据最近请求结果判断网络状态的策略
 */

class RequestResultPolicy {

    private static final int BAD_MIN_COUNT = 3;
    private static final int LIST_COUNT = 8;
    private ResultList resultList;
    private OnInternalNetStatusListener listener;


    static class ResultList extends LinkedList<Integer> {

        private volatile int timeOutCount;
        private volatile int errorCount;
        private volatile int unconnectedCount;
        private final int limit;

        public ResultList(int limit) {
            this.limit = limit;
        }

        @Override
        public void clear() {
            super.clear();
            timeOutCount = 0;
            errorCount = 0;
            unconnectedCount = 0;
        }

        public boolean update(Integer code) {
            // When the window is full, the oldest code is removed and its counters lowered before
            // the new code is counted, so the counts cover at most limit codes.
            if (size() == limit) {
                int removeValue = poll();
                if (timeOutCount > 0 && isTimeOutCode(removeValue)) {
                    --timeOutCount;
                } else if (unconnectedCount == limit && isUnconnectedCode(removeValue)) {
                    --unconnectedCount;
                }
                if (errorCount > 0 && isErrorCodeByNetwork(removeValue)) {
                    --errorCount;
                }
            }
            if (offer(code)) {
                if (isTimeOutCode(code))
                    ++timeOutCount;
                // Any other code resets the run to 0, so only consecutive cannot-send codes ending
                // at the newest one are counted.
                if (isUnconnectedCode(code)) {
                    ++unconnectedCount;
                } else {
                    unconnectedCount = 0;
                }
                // Each test is applied on its own, so one code can raise more than one counter.
                if (isErrorCodeByNetwork(code))
                    ++errorCount;
                return true;
            }
            return false;
        }


        public boolean isBad() {
            // Three timeouts anywhere among the last 8 codes are enough, even with successes
            // between them.
            return timeOutCount >= BAD_MIN_COUNT;
        }

        public boolean isOffline() {
            // errorCount equals LIST_COUNT only when all 8 codes in a full window are negative;
            // three cannot-send codes in a row also mean offline.
            return errorCount == LIST_COUNT || unconnectedCount >= BAD_MIN_COUNT;
        }

        private boolean isErrorCodeByNetwork(int code) {
            return code < 0;
        }

        private boolean isTimeOutCode(int code) {
            switch (code) {
                case ErrorCode.HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT:
                case ErrorCode.HTTP_CODE_SENDING_REQUEST_CONNECTION_TIMEOUT:
                case ErrorCode.CODE_CIP_TIMEOUT:
                case ErrorCode.TUNNEL_CODE_WAIT_SECURE_TIMEOUT:
                case ErrorCode.TUNNEL_CODE_TIMEOUT:
                    return true;
                default:
                    return false;
            }
        }

        private boolean isUnconnectedCode(int code) {
            return code == ErrorCode.HTTP_CODE_CANNOT_SEND_REQUEST;
        }
    }


    RequestResultPolicy(@NonNull OnInternalNetStatusListener listener) {
        resultList = new ResultList(LIST_COUNT);
        this.listener = listener;
    }

    public boolean updateStatusCode(int code) {
        resultList.update(code);
        if (resultList.isOffline()) {
            Log.d("RequestResultPolicy", "network is offline");
            // OFFLINE wins when both checks hold. The snapshot carries only its source flag, and
            // its measurement fields keep their default zeros.
            listener.onChange(NetMonitorStatus.OFFLINE, new NetStatusData(NetStatusData.NET_CHANGED_SOURCE));
            return true;
        } else if (resultList.isBad()) {
            Log.d("RequestResultPolicy", "network is Bad");
            listener.onChange(NetMonitorStatus.BAD, new NetStatusData(NetStatusData.NET_CHANGED_SOURCE));
            return true;
        }
        return false;
    }

    public void clear() {
        resultList.clear();
    }
}
