/*
 * Keeps one InnerStatus record per registration id, and the request path fills that record as the
 * request moves through its stages. The record gathers two kinds of data: a "|"-separated trace
 * string of short markers, and raw System.nanoTime readings whose getters return microseconds or
 * milliseconds. status() creates a record on first use and free() drops it; both lock the class.
 * The two static connect timestamps are shared by all records and feed getConnectElapse().
 * cipSend() must run first, because several elapses are measured from cipStartTimestamp, and
 * reqTcpWriteStart() must run before reqSocketWriteStart() and respReceivedTimestamp().
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvnetwork.tunnel2.SharkTunnelConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerStatusHelper {
    /**
     * Keyed by registration id, with null stored under "". It is read and written only inside the
     * synchronized status() and free().
     */
    private static final HashMap<String, InnerStatus> inner = new HashMap<>(64);
    /**
     * Both timestamps start at -1 until a connection reports a time. They are volatile so a value
     * written on a connection thread is seen by getConnectElapse() on any other thread.
     */
    private static volatile long latestSharkConnectTimeStamp = -1;
    private static volatile long latestQuicConnectTimeStamp = -1;

    /**
     * Returns the existing record, or creates and stores one. A null id and "" map to the same
     * record.
     */
    public synchronized static InnerStatus status(String regId) {
        regId = regId == null ? "" : regId;
        InnerStatus status = inner.get(regId);
        if (status == null) {
            status = new InnerStatus(regId);
            inner.put(regId, status);
        }
        return status;
    }

    /**
     * After removal, the next status() call for the same id builds a fresh record with an empty
     * trace.
     */
    public synchronized static void free(String regId) {
        regId = regId == null ? "" : regId;
        inner.remove(regId);
    }

    /**
     * getConnectElapse() subtracts a System.nanoTime reading from this value, so the result only
     * means something when the caller passes a nanoTime value too.
     */
    public static void updateLatestSharkConnectTime(long latestSharkConnectTime) {
        InnerStatusHelper.latestSharkConnectTimeStamp = latestSharkConnectTime;
    }

    public static void updateLatestQuicConnectTime(long latestQuicConnectTime) {
        InnerStatusHelper.latestQuicConnectTimeStamp = latestQuicConnectTime;
    }

    /**
     * One request's trace and timings. Timing fields hold nanoseconds as recorded, and unit
     * conversion happens only in the getters.
     */
    @SuppressWarnings("unused")
    public static class InnerStatus {
        private StringBuffer buffer = new StringBuffer();
        private final String regId;
        private final String abTestFlag;
        private long interceptorFinTime;
        private long tcpWriteTime;
        private long cipSendTime;
        private volatile long cipStartTimestamp;
        private volatile long tcpWriteStartTimeStamp;
        private volatile long socketWriteStartTimeStamp; //发送请求起始时间
        private volatile long tcpWriteEndTimeStamp; //发送请求结束时间
        private volatile long respReceivedTimestamp; //读取数据时间戳
        private volatile long respReceivedEndTimestamp; //读取数据完成时间戳
        private volatile long respCompletedTimestamp; //接收并解析数据完成时间戳
        private volatile long reqElapse;   //请求消耗时间
        private volatile int requestStartGap;
        private volatile long respElapse; //回复过程总消耗时间
        private volatile long respElapseV2; //回复过程总消耗时间
        private volatile int size; //返回数据大小
        private volatile int throughput; // 吞吐量
        private volatile int serverElapse; //服务端处理耗时
        private volatile long connectElapse; //建链时间
        private volatile long socketWriteElapse;
        private volatile long compressElapse;
        private volatile long tunnelServiceStartTimeStamp;
        private volatile long tunnelServiceElapse;
        private volatile long queueElapse;
        private volatile long connectStartTimeStamp;
        private volatile long tcpRtt;
        private volatile long httpRtt;
        private volatile long decompressElapse;
        private volatile long decryptElapse;
        private volatile long encryptElapse;
        private volatile long interceptorElapse;
        private volatile int connectionNum;
        private volatile boolean removeTimeFormat;
        private volatile long quic0RttCbElapse; //0Rtt回调时间
        /**
         * -1000 until quic0RttStatus() is called, which keeps "never reported" distinct from any
         * status a caller passes.
         */
        private volatile int quic0RttStatus = -1000; //0Rtt状态
        private volatile int quic0RttEnable;
        private SimpleDateFormat formatter;

        private int subTunnel;
        private int tunnel;
        public int parseCount;

        public InnerStatus(String regId) {
            this.regId = regId;
            this.abTestFlag = NVGlobalConfig.instance().getAbTestFlag();
            removeTimeFormat = NVGlobalConfig.instance().isRemoveTimeFormat();
            // The pattern keeps only minutes, seconds and milliseconds, for example "05:12:345",
            // so trace entries carry no hour or date.
            formatter = new SimpleDateFormat("mm:ss:SSS");
        }

        /**
         * Adds an entry of the form key + time + "|", for example "cs05:12:345|", or "cs" followed
         * by epoch milliseconds when removeTimeFormat is set. Any Throwable is swallowed so
         * tracing cannot fail the request.
         */
        private void append(String key) {
            String time = removeTimeFormat ? ("" + System.currentTimeMillis()) : time();
            try {
                buffer.append(key).append(time).append("|");
            } catch (Throwable t) {
            }
        }

        /**
         * Adds key + code + "|", so errorCode(-151) appends "ec-151|".
         */
        private void append(String key, int code) {
            try {
                buffer.append(key).append(code).append("|");
            } catch (Throwable t) {
            }
        }

        /**
         * cipStartTimestamp is the anchor for interceptorElapse, reqElapse, tunnelServiceElapse
         * and getColdStartDuration(). If cipSend() is skipped, all of these subtract 0 and report
         * the raw nanoTime.
         */
        public InnerStatus cipSend() {
            cipSendTime = System.currentTimeMillis();
            cipStartTimestamp = System.nanoTime();
            append("cs");
            return this;
        }

        public InnerStatus tcpWrite() {
            tcpWriteTime = System.currentTimeMillis();
            append("tw");
            return this;
        }

        public InnerStatus interceptorFin() {
            interceptorFinTime = System.nanoTime();
            interceptorElapse = interceptorFinTime - cipStartTimestamp;
            append("if");
            return this;
        }

        /**
         * This reqElapse still includes socket write time. reqTcpWriteCompleted() overwrites it
         * with a value that leaves that time out.
         */
        public InnerStatus tcpSend() {
            append("ts");
            tcpWriteEndTimeStamp = System.nanoTime();
            reqElapse = tcpWriteEndTimeStamp - cipStartTimestamp;
            return this;
        }

        /**
         * Unlike append(), this adds no timestamp and is not wrapped in a try.
         */
        public InnerStatus ipCon(String ip) {
            buffer.append("cn").append(ip).append("|");
            return this;
        }

        /**
         * true appends "td" and false appends "tu".
         */
        public InnerStatus ack(boolean rec) {
            append(rec ? "td" : "tu");
            return this;
        }

        public InnerStatus tcpFin() {
            append("tf");
            return this;
        }

        public InnerStatus httpSend() {
            append("hs");
            return this;
        }

        public InnerStatus httpFin() {
            append("hf");
            return this;
        }

        public InnerStatus errorCode(int ec) {
            append("ec", ec);
            return this;
        }

        public InnerStatus statusCode(int sc) {
            append("sc", sc);
            return this;
        }

        public InnerStatus ackCode(int ac) {
            // An ack code of 1 leaves no trace entry, so only other codes show up as "ac<code>|".
            if (ac != 1) {
                append("ac", ac);
            }
            return this;
        }

        public InnerStatus retry(int retry) {
            append("ft", retry);
            return this;
        }

        /**
         * Locks the list itself so the loop does not overlap other code that holds the same list's
         * monitor. Each connection adds "*<ip>_<score>", giving for example "iv*<ip>_3*<ip>_7|".
         * If the loop throws partway, the closing "|" is missing.
         */
        public InnerStatus iv(List<SharkTunnelConnection> inValids) {
            try {
                buffer.append("iv");
                synchronized (inValids) {
                    for (SharkTunnelConnection conn : inValids) {
                        buffer.append("*").append((conn.getAddressIp())).append("_").append(conn.score());
                    }
                }
                buffer.append("|");
            } catch (Throwable t) {
            }
            return this;
        }


        /**
         * Same entry format as iv(), but the list is iterated without locking it.
         */
        public InnerStatus ivNew(List<? extends TNBaseConnection> inValids) {
            try {
                buffer.append("iv");
                for (TNBaseConnection conn : inValids) {
                    buffer.append("*").append((conn.getAddressIp())).append("_").append(conn.score());
                }
                buffer.append("|");
            } catch (Throwable t) {
            }
            return this;
        }


        /**
         * Same "iv" entry format, built from the address and score fields of each Score.
         */
        public InnerStatus ivScore(List<TNSession.Score> scores) {
            try {
                buffer.append("iv");
                for (TNSession.Score score : scores) {
                    buffer.append("*").append((score.address)).append("_").append(score.score);
                }
                buffer.append("|");
            } catch (Throwable t) {
            }
            return this;
        }

        /**
         * Stores the sub-tunnel and also traces it as "st<n>|".
         */
        public InnerStatus subTunnel(int subTunnel) {
            this.subTunnel = subTunnel;
            append("st", subTunnel);
            return this;
        }


        /**
         * Only stored, never traced. getConnectElapse() reads it to choose between the QUIC and
         * the Shark connect timestamp.
         */
        public InnerStatus tunnel(int tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        public int getSubTunnel() {
            return subTunnel;
        }

        public int getTunnel() {
            return tunnel;
        }

        public String getString() {
            return buffer.toString();
        }

        public String time() {
            return formatter.format(new Date());
        }

        public InnerStatus reqCompressCompleted(long compressElapse) {
            this.compressElapse = compressElapse;
            return this;
        }

        public InnerStatus connectionNum(int connectionNum) {
            this.connectionNum = connectionNum;
            return this;
        }

        public InnerStatus reqEncryptCompleted(long encryptElapse) {
            this.encryptElapse = encryptElapse;
            return this;
        }

        public InnerStatus reqTcpWriteStart() {
            this.tcpWriteStartTimeStamp = System.nanoTime();
            return this;
        }

        public InnerStatus reqConnectStart() {
            this.connectStartTimeStamp = System.nanoTime();
            return this;
        }

        /**
         * Gap in microseconds between starting the TCP write and the socket write, minus connect
         * time. Example: write start 1,000,000 ns, socket start 6,000,000 ns gives 5000; a last
         * connect at 3,000,000 ns gives a connect elapse of 2000, so queueElapse is 3000.
         * getQueueElapse() divides by 1000 again and returns 3. If the write start was never set,
         * getConnectElapse() returns -1 and the result grows by 1.
         */
        public InnerStatus reqSocketWriteStart() {
            this.socketWriteStartTimeStamp = System.nanoTime();
            this.queueElapse = (socketWriteStartTimeStamp - tcpWriteStartTimeStamp) / 1000 - getConnectElapse();
            return this;
        }

        public InnerStatus reqTunnelServiceStart() {
            this.tunnelServiceStartTimeStamp = System.nanoTime();
            this.tunnelServiceElapse = tunnelServiceStartTimeStamp - cipStartTimestamp;
            return this;
        }

        /**
         * This reqElapse leaves out socketWriteElapse, so it counts only the time spent before and
         * around the write.
         */
        public InnerStatus reqTcpWriteCompleted(long socketWriteElapse, int size) {
            this.tcpWriteEndTimeStamp = System.nanoTime();
            this.reqElapse = tcpWriteEndTimeStamp - cipStartTimestamp - socketWriteElapse;
            this.socketWriteElapse = socketWriteElapse;
            // A configured rate of 0 becomes 1024, which keeps the throughput division below from
            // dividing by zero.
            int base = NVGlobalConfig.instance().getThroughPutRate();
            base = base == 0 ? 1024 : base;
            // Bits per second divided by base, multiplying before dividing in long arithmetic.
            // Example: size 2048 and an elapse of 1,000,000 ns give 2048*8*1e9/1e6 = 16384000,
            // then /1024 = 16000. An elapse of 0 yields 0.
            this.throughput = socketWriteElapse == 0 ? 0
                    : (int) (size * 8L * 1000 * 1000 * 1000 / socketWriteElapse / base);
            return this;
        }

        /**
         * The caller passes a nanoTime reading. respElapse runs from that reading to now. httpRtt
         * runs from reqTcpWriteStart() to the reading and is returned in milliseconds by
         * getHttpRtt().
         */
        public InnerStatus respReceivedTimestamp(long respReceivedTimestamp) {
            this.respReceivedTimestamp = respReceivedTimestamp;
            this.respElapse = System.nanoTime() - respReceivedTimestamp;
            this.httpRtt = respReceivedTimestamp - tcpWriteStartTimeStamp;
            return this;
        }

        public InnerStatus respReceivedEndTimestamp(long respReceivedEndTimestamp) {
            this.respReceivedEndTimestamp = respReceivedEndTimestamp;
            return this;
        }

        /**
         * respReceivedEndTimestamp() must be called first; otherwise the subtraction uses 0 and
         * respElapseV2 equals the raw timestamp.
         */
        public InnerStatus respCompletedTimestamp(long respCompletedTimestamp) {
            this.respCompletedTimestamp = respCompletedTimestamp;
            this.respElapseV2 = respCompletedTimestamp - respReceivedEndTimestamp;
            return this;
        }

        public InnerStatus respDecompressElapse(long decompressElapse) {
            this.decompressElapse = decompressElapse;
            return this;
        }

        public InnerStatus respDecryptElapse(long decryptElapse) {
            this.decryptElapse = decryptElapse;
            return this;
        }

        public InnerStatus setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Resets to 0 on every call. A null map, a missing M-SHARK-DURATION header or an
         * unparsable value all leave it at 0. The parsed number is stored as-is, and
         * getServerElapse() multiplies it by 1000, so "12" reads back as 12000.
         */
        public InnerStatus serverElapse(Map<String, String> headers) {
            this.serverElapse = 0;
            if (headers == null) {
                return this;
            }
            String duration = headers.get("M-SHARK-DURATION");
            if (duration == null) {
                return this;
            }
            try {
                this.serverElapse = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                // do nothing
            }
            return this;
        }

        /**
         * Like the other elapse getters below, this divides the stored nanoseconds by 1000 and
         * returns microseconds.
         */
        public long getRespProcessElapse() {
            return respElapse / 1000;
        }

        public long getRespProcessElapseV2() { return respElapseV2 / 1000; }

        public long getDecryptElapse() {
            return decryptElapse / 1000;
        }

        public long getDecompressElapse() {
            return decompressElapse / 1000;
        }

        public long getReqProcessElapse() {
            return reqElapse / 1000;
        }

        public long getCompressElapse() {
            return compressElapse / 1000;
        }

        public long getEncryptElapse() {
            return encryptElapse / 1000;
        }

        public long getInterceptorElapse() {
            return interceptorElapse / 1000;
        }

        public void tcpRttInfo(long rttInfo) {
            this.tcpRtt = rttInfo;
        }

        /**
         * Nanoseconds divided by 1,000,000, so this one returns milliseconds.
         */
        public long getHttpRtt() {
            return httpRtt / 1000000;
        }

        /**
         * Returned exactly as passed to tcpRttInfo(), with no unit conversion.
         */
        public long getTcpRtt() {
            return tcpRtt;
        }

        public int getThroughput() {
            return throughput;
        }

        public int getServerElapse() {
            return serverElapse * 1000;
        }

        public long getQueueElapse() { return queueElapse / 1000; }

        /**
         * Returns -1 if reqTcpWriteStart() never ran. Otherwise it returns microseconds from the
         * write start to the latest shared connect time, clamped at 0. Example: a connect at
         * 5,000,000 ns after a write start at 2,000,000 ns gives 3000. A connect made before the
         * write started, or never recorded (-1), gives 0.
         */
        public long getConnectElapse() {
            if (tcpWriteStartTimeStamp == 0) {
                return -1;
            }
            long elapse;
            // tunnel 5 is the QUIC tunnel
            if (tunnel == 5) {
                elapse = (latestQuicConnectTimeStamp - tcpWriteStartTimeStamp) / 1000;
            } else {
                elapse = (latestSharkConnectTimeStamp - tcpWriteStartTimeStamp) / 1000;
            }
            return elapse < 0 ? 0 : elapse;
        }

        public long getSocketWriteElapse() { return socketWriteElapse / 1000; }

        public long getTunnelServiceElapse(){
            return tunnelServiceElapse / 1000;
        }

        public long getTcpWriteEndTimeStamp(){
            return tcpWriteEndTimeStamp;
        }

        public long getTcpWriteStart() {return tcpWriteStartTimeStamp;}

        public String getAbTestFlag() {
            return abTestFlag;
        }

        /**
         * Divides by 1,000,000, so the result reads as milliseconds when NVGlobal.initTimeStamp is
         * a nanoTime value like cipStartTimestamp.
         */
        public long getColdStartDuration() {
            return (cipStartTimestamp - NVGlobal.initTimeStamp) / (1000 * 1000);
        }

        public int getConnectionNum() {
            return connectionNum;
        }

        public InnerStatus quic0RttStatus(int quic0RttStatus) {
            this.quic0RttStatus = quic0RttStatus;
            // Measured from tcpWriteEndTimeStamp, which is set by tcpSend() or
            // reqTcpWriteCompleted(). If neither ran, the elapse is the raw nanoTime.
            this.quic0RttCbElapse = System.nanoTime() - this.tcpWriteEndTimeStamp;
            return this;
        }

        public int getQuic0RttStatus() {
            return quic0RttStatus;
        }

        public long getQuic0RttCbElapse() {
            return quic0RttCbElapse / 1000;
        }

        public InnerStatus quic0RttEnable(int quic0RttEnable) {
            this.quic0RttEnable = quic0RttEnable;
            return this;
        }

        public int getQuic0RttEnable() {
            return quic0RttEnable;
        }

        public InnerStatus requestStartGap(int requestStartGap) {
            this.requestStartGap = requestStartGap;
            return this;
        }

        public int getRequestStartGap() {
            return requestStartGap;
        }

    }
}
