/*
 * Resolves host names over HTTP against a dispatch server, with a cache in front and optional
 * local DNS results attached afterwards. A lookup first tries HostsCache, then queues on a
 * per-host lock, rechecks the cache, and only then builds a query URL, fetches the reply and hands
 * it to ResponseProcessor. Server failures for any host feed one shared back-off counter. A
 * background check, started at construction and again when connectivity changes, loads stored
 * dispatch addresses, refreshes them from the server and probes IPv4 and IPv6 reachability into a
 * process-wide stack status. That status decides which dispatch address a plain-HTTP query uses,
 * while the reported network type picks the request timeout.
 */
package com.meituan.android.httpdns;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpNameServiceBase implements NetworkStateChangeListener {

    /**
     * Fallback for getPrefetchTimeout, in ms, when the configured prefetch seconds give zero or
     * less.
     */
    public static final int TIMEOUT_PREFETCH = 10000;
    /**
     * Fallback request timeout in ms, used on a network not treated as slow when the configured
     * HTTP timeout gives zero or less.
     */
    private static final int TIMEOUT_DEFAULT = 1000;
    /**
     * Default dispatch addresses and HTTPS hosts, each overridable through its JVM system
     * property, read once when the class loads.
     */
    private static final String IPV4_HOST_NEW = System.getProperty("horai.httpdns.ipv4new", "203.0.113.97");
    private static final String IPV4_HOST = System.getProperty("horai.httpdns.ipv4", "203.0.113.60");
    private static final String IPV6_HOST = System.getProperty("horai.httpdns.ipv6", "2001:db8::5");
    private static final String IPV4_OVERSEA_HOST = System.getProperty("horai.httpdns.ipv4oversea", "203.0.113.146");
    /**
     * Dispatch host name whose own addresses are fetched from the server to refresh ipv4Host and
     * ipv6Host; no system property overrides it.
     */
    private static final String HTTPDNS_HOST = "httpdnsvip.primary.example";
    private static final String HTTPDNS_OVERSEA_HOST = "httpdnsvip.oversea.example";
    private static final String HTTPS_HOST = System.getProperty("horai.httpdns.https", "httpdns.primary.example");
    private static final String HTTPS_OVERSEA_HOST = System.getProperty("horai.httpdns.httpsoversea", "httpdns.oversea.example");
    private static final String IPV4_STORAGE_KEY = "httpdns_ipv4";
    private static final String IPV6_STORAGE_KEY = "httpdns_ipv6";
    /**
     * Connect attempts per address when probing stack reachability.
     */
    private static final int RETRY_CONNECT_TIMES = 3;
    /**
     * Process-wide, so initHostConfig in a new instance and the static setters overwrite each
     * other; the last writer wins.
     */
    private static volatile String sHttpDnsHost = HTTPDNS_HOST;
    private static volatile String sHttpsHost = HTTPS_HOST;
    /**
     * 按连续失败次数取对应的冷却时间(ms)
     */
    private static long[] coolingTimes = {0, 1000, 2000, 4000, 8000, 16000, 32000, 64000};

    /**
     * Result codes carried by DnsResult: a cache hit without waiting, an answer obtained after
     * waiting on the host lock (from cache or server), and failure.
     */
    public static int RESULT_OK_CACHE = 1;
    public static int RESULT_OK_SERVICE = 2;
    public static int RESULT_FAILED = 3;

    /**
     * 连续请求HttpDns失败次数
     */
    private static int requestHttpDnsFailedTimes = 0;
    /**
     * 最后一次请求httpdns失败time
     */
    private static long lastFailedTime;
    /**
     * Maps each host to the lock object that serializes its server lookups; accessed only while
     * synchronized on the map itself, and an entry once added is reused by later calls.
     */
    private static Map<String, Object> sHttpLockMap = new HashMap<String, Object>();
    /**
     * HttpDns domain和ip 缓存
     */
    private HostsCache hostsCache;
    /**
     * Last reported network type; slow types get the longer request timeout.
     */
    private NetState netState;
    /**
     * 本机双栈网络状况
     */
    private static int ip_status;
    /**
     * Values of ip_status; the status starts at the IPv4-only value (0) and also falls back to it
     * when neither dispatch address connects.
     */
    public static final int IP_ENV_ONLY_IPV4 = 0;
    public static final int IP_ENV_ONLY_IPV6 = 1;
    public static final int IP_ENV_BOTH = 2;

    private IPOptimize optimize;
    /**
     * Dispatch addresses for plain-HTTP query URLs; replaced by host config, stored values and
     * server-supplied values.
     */
    private volatile String ipv4Host = IPV4_HOST;
    private volatile String ipv6Host = IPV6_HOST;
    private Object ipLock = new Object();
    /**
     * Set once a server-supplied IPv4 address is adopted, which stops getQueryUrl from switching
     * to IPV4_HOST_NEW.
     */
    private volatile boolean updatedIPv4FromServer = false;
    /**
     * Keeps a second environment check from starting while one runs; bFirstCheck makes only the
     * first run load stored addresses and query the server.
     */
    private volatile boolean bChecking = false;
    private boolean bFirstCheck = true;
    Logger logger;
    IHttpDnsStorage iHttpDnsStorage;

    // 弱网下的请求超时时间，单位：毫秒
    private static final int TIMEOUT_BAD_NET = 10000;
    /**
     * When set, each server request opens its connection through this proxy.
     */
    Proxy proxy;

    /**
     * Order matters: the network state is set before checkEnvironment because the background
     * server query uses getRequestTimeout, and initHostConfig picks the hosts before that thread
     * reads them. Creating an instance also resets the static HTTPS and dispatch hosts.
     */
    public HttpNameServiceBase(Logger logger, NetState netState, HostsCache hostsCache, IHttpDnsStorage iHttpDnsStorage) {
        this.logger = logger;
        this.iHttpDnsStorage = iHttpDnsStorage;
        //初始化网络状态
        initNetState(netState);
        optimize = new IPOptimize(logger);
        this.hostsCache = hostsCache;
        // Hands the cache a back-reference to this service.
        this.hostsCache.setHttpNameServiceBase(this);
        //初始化host配置文件
        initHostConfig();
        checkEnvironment();
    }

    /**
     * Fast path: a live cached record returns RESULT_OK_CACHE without any lock; otherwise callers
     * for the same host queue on one lock, so only one server request per host runs at a time.
     */
    public DnsResult getAllByName(String host, DnsEvent event) {
        //从缓存中获取数据
        DnsRecord dnsRecord = hostsCache.getAlive(host, event);
        if (dnsRecord != null) {
            DnsResult dnsResult = new DnsResult();
            dnsResult.setResultCode(RESULT_OK_CACHE);
            dnsResult.setDnsRecord(dnsRecord);
            log("getAllByName, 域名" + host + "成功从缓存中获取到数据");
            return dnsResult;
        }
        //获取域名对应的锁
        Object lock;
        // Get-or-create under the map's monitor, so two threads asking for a new host end up with
        // the same lock object.
        synchronized (sHttpLockMap) {
            lock = sHttpLockMap.get(host);
            if (lock == null) {
                lock = new Object();
                sHttpLockMap.put(host, lock);
            }
        }
        synchronized (lock) {
            return getAllByNameUnlock(host, event);
        }
    }

    /**
     * Meant to run while holding the host lock, which getAllByName supplies. An empty host fails
     * at once with emptyHost.
     */
    public DnsResult getAllByNameUnlock(String host, DnsEvent dnsEvent) {
        DnsResult htResult = new DnsResult();
        if (TextUtils.isEmpty(host)) {
            DnsEvent.setError(dnsEvent, "emptyHost");
            htResult.setResultCode(RESULT_FAILED);
            return htResult;
        }
        // The raw record, alive or not, is kept and passed to the cache together with any new
        // record.
        DnsRecord oldRecord = hostsCache.get(host);
        // Rechecks the cache because a thread that held the lock earlier may already have filled
        // it; such a hit reports RESULT_OK_SERVICE.
        DnsRecord dnsRecord = hostsCache.getAlive(host, dnsEvent);
        if (dnsRecord != null) {
            htResult.setResultCode(RESULT_OK_SERVICE);
            htResult.setDnsRecord(dnsRecord);
            log("getAllByNameUnlock, 域名" + host + "排队等待后成功从缓存中获取到数据");
            return htResult;
        }
        long now = System.currentTimeMillis();
        long cooling = 0;
        // Back-off looks up the failure count in coolingTimes, capped at the last entry: 3
        // failures give 4000 ms, 10 give 64000 ms.
        if (requestHttpDnsFailedTimes > 0) {
            cooling = requestHttpDnsFailedTimes >= coolingTimes.length ?
                    coolingTimes[coolingTimes.length - 1] : coolingTimes[requestHttpDnsFailedTimes];
        }
        //失败次数不为0时判断是否处于冷却时间内
        if (requestHttpDnsFailedTimes != 0 && (requestHttpDnsFailedTimes <= 0 || now - lastFailedTime <= cooling)) {
            log("getAllByNameUnlock, 域名" + host + "处于http请求失败冷却期,降级到localDns,当前冷却时间为" + cooling + "ms");
            DnsEvent.setError(dnsEvent, "failCooling");
            DnsEvent.setExtraInfo(dnsEvent, new StringBuilder().append("coolingTime ").append(cooling).toString());
            htResult.setResultCode(RESULT_FAILED);
            return htResult;
        }
        // One failure counter is shared by all hosts and instances, so failures on one host also
        // delay lookups of every other host.
        dnsRecord = getAllFromServerAndLocalDns(host, null, false, getRequestTimeout(), dnsEvent);
        if (dnsRecord == null) {
            // Each failed server lookup adds one back-off step and restarts its clock.
            synchronized (HttpNameServiceBase.class) {
                requestHttpDnsFailedTimes++;
                lastFailedTime = System.currentTimeMillis();
            }
        }
        //成功后刷新缓存
        if (dnsRecord != null) {
            //成功后作废掉失败次数
            synchronized (HttpNameServiceBase.class) {
                requestHttpDnsFailedTimes = 0;
                lastFailedTime = 0;
            }
            htResult.setResultCode(RESULT_OK_SERVICE);
            htResult.setDnsRecord(dnsRecord);
            // Stores the new record together with the previous raw record.
            hostsCache.add(host, oldRecord, dnsRecord);
            return htResult;
        }
        htResult.setResultCode(RESULT_FAILED);
        log("getAllByNameUnlock, 域名" + host + "httpDns请求失败");
        return htResult;
    }

    /**
     * Affects only connections opened after this call.
     */
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    protected int getIPEnvStatus() {
        return ip_status;
    }

    protected IPOptimize getOptimize() {
        return optimize;
    }

    protected void clearCache(String host) {
        if (hostsCache != null) {
            hostsCache.clearCache(host);
        }
    }

    private String getQueryUrl(String host, String ipType, boolean forseHttps) {
        if (HttpDnsBaseConfig.getInstance().appId() == -1)
            return "";
        if (!(HttpDnsBaseConfig.getInstance().isConfigHttps() || forseHttps)) {
            String ipv4 = "";
            String prefix = "";
            String type = "";
            boolean v4ReturnImmediately = false;
            if (HttpDnsBaseConfig.getInstance().useNewIPv4Host()) {
                // Switches to the new default IPv4 address unless a server-supplied one has been
                // adopted.
                if (!updatedIPv4FromServer) ipv4Host = IPV4_HOST_NEW;
            }
            // Stack status outranks ipType: on an IPv4-only stack an IPv6 request still goes to
            // the IPv4 address.
            synchronized (ipLock) {
                if (ip_status == IP_ENV_ONLY_IPV4) {
                    prefix = "http://";
                    ipv4 = ipv4Host;
                    v4ReturnImmediately = true;
                } else if (ip_status == IP_ENV_ONLY_IPV6) {
                    prefix = "http://[";
                    ipv4 = ipv6Host + "]";
                    v4ReturnImmediately = true;
                } else if ("IPv4".equals(ipType)) {
                    prefix = "http://";
                    ipv4 = ipv4Host;
                    v4ReturnImmediately = true;
                } else if ("IPv6".equals(ipType)) {
                    prefix = "http://[";
                    ipv4 = ipv6Host + "]";
                    v4ReturnImmediately = true;
                }
            }
            if (!v4ReturnImmediately) {
                prefix = "http://";
                ipv4 = ipv4Host; //双栈环境优选IPv4
                type = HttpDnsBaseConfig.getInstance().isIPv6Priority() ? (type + "&type=ipv6") : type;
            }
            return concatRequestUrl(new StringBuilder().append(prefix).append(ipv4).append("/fetch?").append("dm=").append(host).append(type).toString());
        }
        // The HTTPS path ignores stack status and ipType and addresses sHttpsHost by name.
        return concatRequestUrl(new StringBuilder().append("https://").append(sHttpsHost).append("/fetch?").append("dm=").append(host).toString());
    }

    /**
     * Appends the app id, platform, UUID and tunnel parameters shared by every query, HTTP or
     * HTTPS.
     */
    private String concatRequestUrl(String orignal) {
        StringBuilder requestUrl = new StringBuilder(orignal);
        requestUrl.append("&appid=").append(HttpDnsBaseConfig.getInstance().appId());
        requestUrl.append("&platform=").append("android");
        requestUrl.append("&uuid=").append(HttpDnsBaseConfig.getInstance().getUUID());
        requestUrl.append("&networktunnel=2");
        return requestUrl.toString();
    }

    /**
     * A failed server lookup returns null with no local lookup. Only when the server succeeded and
     * the config enables retry is the host also resolved by the system resolver, with those
     * addresses attached to the record. Local lookup errors are only logged, and the server record
     * is still returned.
     */
    protected DnsRecord getAllFromServerAndLocalDns(String host, String ipType, boolean forseHttps, int timeout, DnsEvent event) {
        long trueStart = System.currentTimeMillis();
        DnsRecord record = null;
        log("getAllFromServerAndLocalDns, 域名" + host + "开始httpDns查询");
        record = getAllFromServer(host, ipType, forseHttps, timeout, event);
        HttpDnsBaseConfig.ConfigBean config = HttpDnsBaseConfig.getInstance().getConfig();
        if (record == null || config == null || !config.retry) {
            return record;
        } else {
            event.retry = true;
        }
        long endHttpdns = System.currentTimeMillis();
        try {
            log("getAllFromServerAndLocalDns, 域名" + host + "开始兜底localDns查询");
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses != null && addresses.length > 0) {
                event.localDnsIpList = new ArrayList<>(Arrays.asList(addresses));
                record.setLocalDnsCacheList(event.localDnsIpList);
            }
        } catch (UnknownHostException e) {
            log("getAllFromServerAndLocalDns, 域名" + host + "兜底localDns查询失败");
        } catch (Throwable e) {
            log("InetAddress.getAllByName()查询失败，error:" + e.toString());
        }
        // The timestamps are split at endHttpdns so the log reports server and local lookup times
        // separately.
        long endLocalDns = System.currentTimeMillis();
        log("getAllFromServerAndLocalDns, 域名" + host + "httpDns耗时" + (endHttpdns - trueStart) + "ms" + ", localDns耗时" + (endLocalDns - endHttpdns) + "ms");
        return record;
    }


    /**
     * @param host      获取的host
     * @param ipType    ip类型
     * @param forseHttps https请求
     * @param timeout   请求超时时间
     * @return host ip地址
     */
    protected DnsRecord getAllFromServer(String host, String ipType, boolean forseHttps, int timeout, DnsEvent event) {
        // Set true only after the body is read in full; the finally block uses it to record
        // networkError, so a parse that returns null is not reported as a network error.
        boolean returnState = false;
        String result = "";
        String urlStr = getQueryUrl(host, ipType, forseHttps);
        log("getAllFromServer, 发起http请求, url:" + urlStr + " timeout:" + timeout + "ms");
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        URL url;
        try {
            url = new URL(urlStr);
            // event is null when getHttpDnsIPs calls this; otherwise the address actually
            // contacted is recorded from the built URL.
            if (event != null) {
                event.dispatchIp = url.getHost();
            }
        } catch (MalformedURLException e) {
            DnsEvent.setError(event, "urlBuildError");
            DnsEvent.setExtraInfo(event, e.getMessage());
            return null;
        }
        try {
            HttpURLConnection httpConn;
            // Opens through the proxy when one is set and passes the connection through
            // HttpURLWrapper.
            if (proxy != null) {
                httpConn = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(url.openConnection(proxy));
            } else {
                httpConn = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(url.openConnection());
            }
            httpConn.setRequestMethod("GET");
            // The same value bounds connecting and each single read, so a slowly trickling reply
            // can take longer than timeout overall.
            httpConn.setConnectTimeout(timeout);
            httpConn.setReadTimeout(timeout);
            httpConn.setDoInput(true);
            // A status of 400 or above makes getInputStream throw, which lands in the Throwable
            // branch with the exception message as extra info.
            if (httpConn.getInputStream() == null) {
                DnsEvent.setExtraInfo(event, "inputStream null");
                return null;
            }
            in = new BufferedInputStream(httpConn.getInputStream());
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int l = 0;
            // Reads the whole body in 1 KB chunks before decoding it as UTF-8.
            while ((l = in.read(buf)) != -1) {
                out.write(buf, 0, l);
                out.flush();
            }
            result = out.toString("UTF-8");
            returnState = true;
            // Parsing the reply into a record is left to ResponseProcessor, which also gets the
            // host and event.
            return ResponseProcessor.convertResult(result, host, event);
        } catch (SocketTimeoutException e) {
            DnsEvent.setExtraInfo(event, "socket timeout");
        } catch (Throwable e) {
            DnsEvent.setExtraInfo(event, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, including the early inputStream-null return.
            if (!returnState) {
                DnsEvent.setError(event, "networkError");
            }
        }

        return null;

    }

    /**
     * 根据网络情况设置请求超时时间
     */
    protected int getRequestTimeout() {
        // Slow or unknown networks get 10000 ms regardless of config; otherwise the configured
        // seconds are converted: 3 gives 3000 ms, 0 falls back to 1000 ms.
        if (netState != null) {
            switch (netState) {
                case NET_3G:
                case NET_2G:
                case NET_UNKNOWN:
                    return TIMEOUT_BAD_NET;
            }
        }
        int timeOut = HttpDnsBaseConfig.getInstance().getHttpTimeout() * 1000;
        return timeOut > 0 ? timeOut : TIMEOUT_DEFAULT;
    }

    /**
     * Same conversion for prefetching: a configured 5 gives 5000 ms, 0 or less gives 10000 ms.
     */
    protected int getPrefetchTimeout() {
        int timeOut = HttpDnsBaseConfig.getInstance().getPrefetchTimeout() * 1000;
        return timeOut > 0 ? timeOut : TIMEOUT_PREFETCH;
    }

    private void initHostConfig() {
        int appid = HttpDnsBaseConfig.getInstance().appId();
        // These four app ids switch to the overseas hosts; on that path the IPv6 address is left
        // as it is.
        if (appid == 515 || appid == 516 || appid == 517 || appid == 518) {
            sHttpsHost = HTTPS_OVERSEA_HOST;
            sHttpDnsHost = HTTPDNS_OVERSEA_HOST;
            ipv4Host = IPV4_OVERSEA_HOST;
        } else {
            sHttpsHost = HTTPS_HOST;
            sHttpDnsHost = HTTPDNS_HOST;
            ipv4Host = IPV4_HOST;
            ipv6Host = IPV6_HOST;
        }
    }

    private void checkEnvironment() {
        // Skips when a check is already running; the flag is cleared at the end of the background
        // task.
        if (bChecking) return;
        bChecking = true;
        Utils.submitThread(new Runnable() {
            @Override
            public void run() {
                // First run only: stored addresses from an earlier session replace the configured
                // ones before the server is queried.
                if (bFirstCheck) {
                    if (iHttpDnsStorage != null) {
                        String recordValue = iHttpDnsStorage.getValue(IPV4_STORAGE_KEY);
                        if (!TextUtils.isEmpty(recordValue)) {
                            synchronized (ipLock) {
                                ipv4Host = recordValue;
                            }
                        }
                        String recordV6Value = iHttpDnsStorage.getValue(IPV6_STORAGE_KEY);
                        if (!TextUtils.isEmpty(recordV6Value)) {
                            synchronized (ipLock) {
                                ipv6Host = recordV6Value;
                            }
                        }
                    }
                    // With no app id or with HTTP DNS disabled, waits five seconds before going
                    // on; getHttpDnsIPs still returns early if the feature is off.
                    if (HttpDnsBaseConfig.getInstance().appId() == -1
                            || !HttpDnsBaseConfig.getInstance().enableHttpDns()) {
                        try {
                            Thread.sleep(5L * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    log("初始化阶段的ip stack:" + ip_status);
                    // This query is forced to HTTPS, so it does not depend on the stack status,
                    // which is not yet probed.
                    getHttpDnsIPs();
                }
                // Later runs refresh dispatch addresses only when the probed stack differs from
                // the one before.
                int oldStatus = ip_status;
                getIPEnvironment();
                if (oldStatus != ip_status) {
                    if (!bFirstCheck) {    //初始化时候ip stack变更,取httpdns的ip列表不用再取了
                        log("ip stack变更,变更前状态:" + oldStatus + ", 变更后状态:" + ip_status);
                        getHttpDnsIPs();
                    }
                }
                bFirstCheck = false;
                bChecking = false;
            }
        });
    }

    /**
     * Probes each dispatch address with up to three attempts; when neither connects, IPv4-only is
     * assumed.
     */
    private void getIPEnvironment() {
        boolean ipv4Connect = socketIPConnect(ipv4Host);
        boolean ipv6Connect = socketIPConnect(ipv6Host);
        if (ipv4Connect && ipv6Connect) {
            ip_status = IP_ENV_BOTH;
        } else if (ipv4Connect) {
            ip_status = IP_ENV_ONLY_IPV4;
        } else if (ipv6Connect) {
            ip_status = IP_ENV_ONLY_IPV6;
        } else {
            ip_status = IP_ENV_ONLY_IPV4;
        }
        log("ipv4调度地址" + ipv4Host + "连接" + (ipv4Connect ? "成功" : "失败") + ", ipv6调度地址" + ipv6Host + "连接" + (ipv6Connect ? "成功" : "失败") + ", 当前ip stack:" + ip_status);
    }

    /**
     * Fetches the dispatch host's own records over forced HTTPS with no event, then adopts and
     * stores the first IPv4 and first IPv6 address. Any exception is swallowed and leaves the
     * current addresses; a rejected IPv4 entry also skips the IPv6 update.
     */
    private void getHttpDnsIPs() {
        try {
            //判断httpdns功能关闭时不更新ip
            if (!HttpDnsBaseConfig.getInstance().enableHttpDns()) {
                return;
            }
            DnsRecord record = getAllFromServer(sHttpDnsHost, null, true, getRequestTimeout(), null);
            if (record != null) {
                List<String> dnsIps4 = record.getIpv4();
                if (dnsIps4 != null && dnsIps4.size() > 0) {
                    InetAddress.getByName(dnsIps4.get(0));    //检测是否是有效的IP地址
                    synchronized (ipLock) {
                        ipv4Host = dnsIps4.get(0);
                        updatedIPv4FromServer = true;
                    }
                    if (iHttpDnsStorage != null) {
                        iHttpDnsStorage.saveValue(IPV4_STORAGE_KEY, dnsIps4.get(0));
                    }
                }
                List<String> dnsIps6 = record.getIpv6();
                if (dnsIps6 != null && dnsIps6.size() > 0) {
                    InetAddress.getByName(dnsIps6.get(0));
                    synchronized (ipLock) {
                        ipv6Host = dnsIps6.get(0);
                    }
                    if (iHttpDnsStorage != null) {
                        iHttpDnsStorage.saveValue(IPV6_STORAGE_KEY, dnsIps6.get(0));
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Tries up to RETRY_CONNECT_TIMES times with a 5 ms pause after each failed attempt.
     */
    private boolean socketIPConnect(String ip) {
        for (int i = 0; i < RETRY_CONNECT_TIMES; i++) {
            if (IPOptimize.socketConnect(ip, 0)) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Static view of the process-wide stack status, e.g. IP_ENV_BOTH (2) when both addresses
     * connected.
     */
    public static int getIpStatus() {
        return ip_status;
    }

    NetState getNetState() {
        return netState;
    }

    public void log(String msg) {
        if (logger != null)
            logger.log(msg);
    }

    /**
     * Every network change empties the whole cache and updates the timeout basis; the stack is
     * reprobed only when connectionChanged is true.
     */
    @Override
    public void onNetworkChanged(NetState network, boolean connectionChanged) {
        hostsCache.clear();
        changeNetState(network);
        if (connectionChanged) {
            checkEnvironment();
        }
    }

    private void initNetState(NetState network) {
        log("初始网络状态:" + network);
        this.netState = network;
    }

    private void changeNetState(NetState network) {
        log("网络状态变更，变更前:" + netState + ",变更后:" + network);
        this.netState = network;
    }

    /**
     * Overwritten when the next instance runs initHostConfig.
     */
    public static void setHttpsHost(String httpsHost) {
        sHttpsHost = httpsHost;
    }

    /**
     * Also overwritten when the next instance runs initHostConfig.
     */
    public static void setHttpDnsHost(String httpDnsHost) {
        sHttpDnsHost = httpDnsHost;
    }

}
