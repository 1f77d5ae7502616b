/*
 * Decides whether a newly resolved DNS record should have its addresses probed, probes about half
 * of each address family by opening TCP connections on port 80 in parallel, and stores the usable
 * results on the record, fastest first. startOptimize runs the checks in order: failure window,
 * config switch, host suffix list, and an unchanged answer probed recently. It then calls
 * optimizeCache, which hands the chosen addresses to connectAll; the completion callback filters,
 * weights and sorts them. getOptimizeMergeIpList later turns that stored list into InetAddress
 * values for one IP environment. testStatus records the outcome of the last run, and failHostMap
 * remembers hosts whose probe left no usable address.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class IPOptimize {
    private Logger logger;

    /**
     * Written at each early return in startOptimize and by the probe callback on a worker thread,
     * so it is volatile to let other threads see the latest value. It is left unchanged when
     * nextRecord is null or while a probe is still running.
     */
    volatile int testStatus;

    final static int STATUS_FAIL_TIME = 1;          // 处于上次失败的探测周期
    final static int STATUS_ENABLE_FALSE = 2;       // 优选开关关闭
    final static int STATUS_NOT_IN_LIST = 3;        // 该host不在优选名单
    final static int STATUS_SAME_CACHE = 4;         // 本次缓存和上次缓存一样，并且在探测间隔以内
    final static int STATUS_NO_IP_DATA = 5;         // ip获取错误（都是无效ip）
    final static int STATUS_CONNECT_FINISH = 6;     // 正常返回

    /**
     * Milliseconds, so 300000 is five minutes; it is not final and can be changed at runtime.
     */
    static int OPTIMIZE_HOST_TIMEOUT = 300000;      // 如果两次ip缓存一样，最短多久时间探测一次

    /**
     * Maps a host name to the wall-clock millis at which its probe ended with no valid address,
     * and is read by isInFailureTime. It is concurrent because entries are written from a probe
     * worker thread.
     */
    private Map<String, Long> failHostMap = new ConcurrentHashMap<>();
    /**
     * Loaded by startOptimize and then read by isInFailureTime, connectAll and the probe callback.
     * isInFailureTime runs before the reload, so it sees the value from the previous call and
     * returns false until one call has stored a config.
     */
    private HttpDnsBaseConfig.ConfigBean config;


    public IPOptimize(Logger logger){
        this.logger = logger;
    }

    interface ConnectCallback {
        void finish(List<DnsRecord.IpInfo> ipInfoList);
    }

    void startOptimize(String hostname, DnsRecord preRecord, DnsRecord nextRecord) {

        log("开始执行ip优选, 目标域名:" + hostname);

        // 失败周期，不需要操作
        if (isInFailureTime(hostname)) {

            log(hostname + " 处于失败期间，禁止优选");
            testStatus = STATUS_FAIL_TIME;
            return;
        }

        // config
        config = HttpDnsBaseConfig.getInstance().getConfig();

        // 开关
        if (config == null || !config.optimizeEnable){
            log(hostname + " 优选开关关闭");
            testStatus = STATUS_ENABLE_FALSE;
            return;
        }

        // 域名过滤
        if (!Utils.endsWiths(hostname, config.optimizeHost)) {
            log(hostname + " 未命中优选白名单");
            testStatus = STATUS_NOT_IN_LIST;
            return;
        }

        if (nextRecord == null){
            return;
        }

        // 对比上次返回的ip，有交集且在探测间隔以内则不进行ip探测
        boolean isNeedOptimize = false;
        long lastOptimizeTime = 0;
        if (preRecord != null){

            // 这是很重要的字段，因为如果本次缓存和上次缓存一样，并且在探测间隔以内，就不需要探测ip
            nextRecord.setOptimizeHostTime(preRecord.getOptimizeHostTime());

            // sortCache also reorders nextRecord's lists in place, moving addresses already seen
            // in preRecord to the front, which changes which half optimizeCache probes.
            boolean isSameIpv4 = sortCache(preRecord.getIpv4(), nextRecord.getIpv4());
            boolean isSameIpv6 = sortCache(preRecord.getIpv6(), nextRecord.getIpv6());

            // 1 表示只有ipv6，0 表示只有ipv4
            int ipStatus = HttpNameServiceBase.getIpStatus();
            isNeedOptimize = (isSameIpv4 && ipStatus != HttpNameServiceBase.IP_ENV_ONLY_IPV6) ||
                    (isSameIpv6 && ipStatus != HttpNameServiceBase.IP_ENV_ONLY_IPV4);

            // This stays 0 when there is no earlier probe time, which makes the skip check below
            // fail and forces a probe.
            if (preRecord.getOptimizeHostTime() > 0)
                lastOptimizeTime = System.currentTimeMillis() - preRecord.getOptimizeHostTime();
        }

        // 如果两次ip缓存一样，在探测间隔以内，就不需要探测ip
        if (isNeedOptimize && lastOptimizeTime > 0 && lastOptimizeTime < OPTIMIZE_HOST_TIMEOUT) {
            // Example: with a previous probe 120000 ms ago, that is under the 300000 ms limit, so
            // probing is skipped; at 300000 ms or more it runs again.
            log(hostname + " 上次优选没过期，不进行优选"+"，距离上次探测时间："+lastOptimizeTime);

            testStatus = STATUS_SAME_CACHE;
            return;
        }

        optimizeCache(nextRecord);
    }

    /**
     * Compares seconds since the recorded failure with config.optimizeFailKeepLocalTime. For
     * example, 4500 ms gives 4.5, which is below a limit of 5, so it returns true. It returns
     * false when no failure is recorded or no config has been loaded yet.
     */
    boolean isInFailureTime(String hostname) {
        Long optimizeFailTime = failHostMap.get(hostname);

        if (optimizeFailTime != null && config != null) {

            // 距离上次失败的时间
            float failKeepTimes = (System.currentTimeMillis() - optimizeFailTime) / 1000.0f;

            return failKeepTimes < config.optimizeFailKeepLocalTime;
        }
        return false;
    }


    // 找出上次缓存有的本次也有的，放在列表前面
    private synchronized boolean sortCache(List<String> preIps, List<String> nexIps){
        // Works on nexIps in place: it keeps only the addresses also found in preIps, then appends
        // the rest in their original order. Example: pre [b] and next [a, b, c] gives [b, a, c]
        // and returns true. With no overlap the list is emptied and refilled unchanged, and it
        // returns false. A null list returns false without touching anything.
        if (preIps != null && nexIps != null){
            List<String> nexSort = new ArrayList<>(nexIps);
            nexIps.retainAll(preIps);

            if (nexIps.size() > 0){
                nexSort.removeAll(nexIps);
                nexIps.addAll(nexSort);
                return true;
            }
            nexIps.addAll(nexSort);
        }

        return false;
    }


    // 获取网络状态，并选择优选ip的个数
    private void optimizeCache(final DnsRecord nextRecord) {
        if (nextRecord == null){
            return;
        }

        // The environment is read once here and decides which address families are probed.
        final int ipStatus = HttpNameServiceBase.getIpStatus();
        final boolean isIPv6Priority = HttpDnsBaseConfig.getInstance().isIPv6Priority();

        // ip列表
        final List<DnsRecord.IpInfo> ipInfoList = new ArrayList<>();

        // 当前网络为 只ipv6，则不需要探测该ipv4
        List<String> ipv4List = nextRecord.getIpv4();
        if (ipStatus != HttpNameServiceBase.IP_ENV_ONLY_IPV6 && ipv4List != null){
            // Example: five IPv4 addresses give num 3, so the first three in sortCache's order are
            // probed.
            int num = getConnectNum(ipv4List.size());
            for (int i = 0; i < ipv4List.size() && i < num; i++) {
                ipInfoList.add(new DnsRecord.IpInfo(ipv4List.get(i), true));
            }
            log(nextRecord.getDomain() + " 根据环境确定ipv4总数:" + ipv4List.size() + " 探测数量:" + num);
        }

        // 当前网络为 只ipv4，则不需要探测该ipv6
        List<String> ipv6List = nextRecord.getIpv6();
        if (ipStatus != HttpNameServiceBase.IP_ENV_ONLY_IPV4 && ipv6List != null){
            int num = getConnectNum(ipv6List.size());
            for (int i = 0; i < ipv6List.size() && i < num; i++) {
                ipInfoList.add(new DnsRecord.IpInfo(ipv6List.get(i), false));
            }
            log(nextRecord.getDomain() + " 根据环境确定ipv6总数:" + ipv6List.size() + " 探测数量:" + num);
        }

        log(nextRecord.getDomain() + " 正在异步批量探测ip...数量：" + ipInfoList.size());

        // Reached when both families are skipped by the environment, null or empty. No probe
        // starts and the probe time is not updated.
        if (ipInfoList.size() == 0){
            testStatus = STATUS_NO_IP_DATA;
            return;
        }
        // Set before probing so the callback can measure elapsed time and the next startOptimize
        // call treats this host as recently probed.
        nextRecord.setOptimizeHostTime(System.currentTimeMillis());
        connectAll(ipInfoList, new ConnectCallback() {
            @Override
            public void finish(List<DnsRecord.IpInfo> ipInfoList) {

                long time = System.currentTimeMillis() - nextRecord.getOptimizeHostTime();
                log("ip探测完成,总数量："+ipInfoList.size() + " 耗时："+time);

                // optimizeIPv6Weight is in seconds. With 0.05, 50 ms is taken off each valid IPv6
                // time when IPv6 is preferred, so an IPv6 address at 80 ms (now 30) sorts ahead of
                // an IPv4 address at 40 ms.
                final long weight = (long) (config.optimizeIPv6Weight * 1000);
                Iterator<DnsRecord.IpInfo> iterator = ipInfoList.iterator();
                while(iterator.hasNext()){
                    DnsRecord.IpInfo ipInfo = iterator.next();

                    // Entries failing isValid are dropped before sorting, so only those are left
                    // out of the stored list.
                    if (ipInfo == null || !ipInfo.isValid()) {

                        iterator.remove();

                        log("ip去无效ip，" + (ipInfo != null ? ipInfo.ip : "null"));
                    }else if (!ipInfo.isIpv4 && isIPv6Priority){
                        ipInfo.connectTime -= weight;
                    }
                }

                // 根据探测的时间先后排序：最快-->最慢
                Collections.sort(ipInfoList, new Comparator<DnsRecord.IpInfo>() {
                    @Override
                    public int compare(DnsRecord.IpInfo ipInfo1, DnsRecord.IpInfo ipInfo2) {
                        // Ascending connect time, so the fastest address ends up first.
                        return (int) (ipInfo1.connectTime - ipInfo2.connectTime);
                    }
                });

                // 获取优选后的ip
                nextRecord.setOptimizeMergeIpList(ipInfoList);

                // An empty list after filtering starts the failure window that isInFailureTime
                // checks.
                if(ipInfoList.isEmpty()){
                    failHostMap.put(nextRecord.getDomain(), System.currentTimeMillis());
                }
                testStatus = STATUS_CONNECT_FINISH;

                log(nextRecord.getDomain() +" 对探测后的ip，去除无效的ip并排序："+ String.valueOf(ipInfoList));
            }
        });

    }

    // 批量异步优选ip，并用计数器监听结束
    private void connectAll(final List<DnsRecord.IpInfo> ipInfoList, final ConnectCallback callback) {

        // optimizeTimeout is in seconds, so 1.5 becomes 1500 ms; a value of zero or less makes
        // socketConnect connect without a timeout.
        final int timeout = (int) (config.optimizeTimeout * 1000);

        // The array is also the lock, so exactly one worker sees the count reach the list size and
        // calls the callback.
        final int[] counter = {0}; // 计数器元素，匿名内部类中使用的局部变量必须是final

        // One task runs per address, and the list size is the completion target. An empty list
        // would never reach the callback, which is why optimizeCache returns early on size 0.
        for (final  DnsRecord.IpInfo ipInfo : ipInfoList) {

            Utils.submitThread(new Runnable() {
                @Override
                public void run() {

                    long connectTime = System.currentTimeMillis();
                    boolean isConnectSuccess = socketConnect(ipInfo.ip, timeout);

                    // connectTime is written only on success; a failed address keeps its earlier
                    // value and is marked through connectSuccess.
                    if (isConnectSuccess) {
                        ipInfo.connectTime = System.currentTimeMillis() - connectTime;
                    }
                    ipInfo.connectSuccess = isConnectSuccess;

                    // 全部结束，并不是探测结果，只表示跑完了
                    synchronized (counter) {// 需要同步修饰
                        counter[0]++;
                        if (counter[0] >= ipInfoList.size()) {
                            callback.finish(ipInfoList);
                        }
                    }
                }
            });
        }

    }

    // 探测ip
    public static boolean socketConnect(String ip, int timeout) {
        // Opens a plain TCP connection to port 80 and closes it straight away. Any exception or
        // error, including a timeout, is logged and gives false.
        Socket socket = null;
        try {
            socket = new Socket();
            InetSocketAddress endpointSocketAddress = new InetSocketAddress(ip, 80);
            if (timeout <= 0) {
                socket.connect(endpointSocketAddress);
            } else {
                socket.connect(endpointSocketAddress, timeout);
            }
            if (socket.isConnected()) {
                return true;
            }
        } catch (Throwable e) {
            Utils.log(e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable exce) {
                }
            }
        }
        return false;
    }

    // 获取本次优选过的ip
    List<InetAddress> getOptimizeMergeIpList(int bindStatus, DnsRecord record) {

        // Config is read fresh here rather than from the field, so a closed switch takes effect at
        // once; null means there is no optimized list to use.
        HttpDnsBaseConfig.ConfigBean config = HttpDnsBaseConfig.getInstance().getConfig();
        if (config == null || !config.optimizeEnable) {
            return null;
        }

        List<DnsRecord.IpInfo> mergeList = record.getOptimizeMergeIpList();
        if (mergeList == null || mergeList.size() == 0){
            return null;
        }

        List<InetAddress> inetAddresses = new ArrayList<>();
        for (DnsRecord.IpInfo ipInfo : mergeList) {
            // Example: with bindStatus IP_ENV_ONLY_IPV4, IPv6 entries are skipped and the
            // remaining addresses keep their fastest-first order.
            if (ipInfo != null && ipInfo.isValid()) {

                // 过滤ip版本
                if ((ipInfo.isIpv4 && bindStatus == HttpNameServiceBase.IP_ENV_ONLY_IPV6) || (!ipInfo.isIpv4 && bindStatus == HttpNameServiceBase.IP_ENV_ONLY_IPV4)) {
                    continue;
                }

                inetAddresses.add(BaseDns.toInetAddress(record.getDomain(), ipInfo.ip, ipInfo.isIpv4));
            }
        }


        log(record.getDomain() + " 正在使用ip上次优选后的ip，数量:" + inetAddresses.size()+
                " 当前距离上次探测时间ms："+ (System.currentTimeMillis() - record.getOptimizeHostTime()));

        return inetAddresses;
    }

    /**
     * Each message goes to the injected logger, when there is one, and always to Utils.log.
     */
    private void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }

        Utils.log(msg);
    }

    // 探测一半的ip（向上取整）
    static int getConnectNum(int length){
        // Example: 5 gives 3, 4 gives 2, 1 gives 1 and 0 gives 0.
        return (length + 1) / 2;
    }
}
