/*
 * Holds one process-wide manager that lazily builds and caches the app's network services and
 * routes their requests through a mutable debug configuration. getInstance creates the singleton,
 * and getMApiService creates a request service whose transferRequest hook, on each request, reads
 * the MApiDebug holder and debug preferences to set error rate, delay, forced tunnel mode, host
 * rewrites and an optional HTTP proxy. MTServiceProvider supplies user agent, identity headers and
 * debug preferences to the underlying configuration via config. registerMock sends a probe request
 * and, on success, points every rewrite field at the mock host, persists them and turns mock mode
 * on.
 */
package com.sankuai.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.dataservice.http.impl.NVDefaultHttpService;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.DismissTokenListener;
import com.dianping.dataservice.mapi.impl.UpdateNewTokenListener;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.network.debug.CIPStorageEditor;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络框架的统一初始化配置类
 */
public class MTServiceManager {

    /**
     * Pending mock registration request; the callback compares against it by identity, and it is
     * reset to null once that request finishes or fails.
     */
    private MApiRequest mMockRequest=null;

    /**
     * 获取实例
     */
    public static MTServiceManager getInstance(Context context) {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two racing threads from each creating
        // one. The context passed on later calls is ignored.
        if(instance == null) {
            synchronized (MTServiceManager.class) {
                if(instance == null) {
                    instance = new MTServiceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Volatile so a thread that sees a non-null reference in the first check also sees the fully
     * built object.
     */
    private static volatile MTServiceManager instance;

    private MTServiceManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to whatever Activity or
        // other context was passed in.
        this.context = context.getApplicationContext();
    }

    private Context context;

    /**
     * Host prefixes matched by transferRequest; each ends in "/" and has a distinct host, so any
     * URL starts with at most one of them, and switchDomain strips exactly the matched prefix's
     * length.
     */
    private static final String[] sDomains={
            "http://m.api.platform.example/",  //0
            "http://mapi.platform.example/",    //1
            "http://rs.api.platform.example/", //2
            "http://app.t.platform.example/",    //3
            "http://mc.api.platform.example/",   //4
            "http://l.api.platform.example/",    //5
            "http://cf.api.platform.example/",    //6
            "http://api.p.platform.example/",     //7
            "http://waimai.api.platform.example/", //8
            "http://hui.api.platform.example/",     //9
            "http://beauty.api.platform.example/",   // 10
            "http://app.movie.platform.example/",      //11
            "http://mapi.partner.example/" //12
    };

    /**
     * 初始化网络框架的相关配置
     * @param provider MTServiceProvider类的实例，传入用户信息
     */
    public static void config(MTServiceProvider provider){
        // Hands the provider's user agent, identity and header values to the shared request
        // configuration; call it before requests are made.
        MApiServiceConfig.config(provider);
    }

    /**
     * 获取MApiService的实例
     * @return mApiService
     */
    public DefaultMApiService getMApiService(){
        // Created on first call and reused afterwards; later calls return the same service and its
        // cache.
        if (mApiService==null){
            mApiService=new DefaultMApiService(context){
                // Runs for each outgoing request: when the debug holder exists it applies global
                // fault-injection settings, then rebuilds the request with a possibly rewritten
                // URL and proxy instead of using the default transformation.
                @Override
                protected Request transferRequest(Request request) {
                    if (mapi_debug!=null){
                        // failHalf sets the global injected error percentage to 50, otherwise it
                        // is reset to 0 so a previous setting does not linger.
                        if (mapi_debug.failHalf) {
                            NVGlobal.debugErrorPercent(50);
                        }else {
                            NVGlobal.debugErrorPercent(0);
                        }

                        // The long delay is narrowed to int; values above Integer.MAX_VALUE would
                        // wrap.
                        NVGlobal.debugDelay((int)mapi_debug.delay);
                        // Preferences are read on every request, so toggling tunnel flags takes
                        // effect on the next request without restarting.
                        CIPStorageCenter debugPreferences=CIPStorageCenter.instance(MTServiceManager.this.context,"dpplatform_mapidebugagent");
                        boolean tunnelDebug=debugPreferences.getBoolean("tunnelDebug", false);
                        // -1 is passed when tunnel debugging is off, or when it is on but no flag
                        // selects a mode (tunnel and wns off, httpDisabled on).
                        int forceTunnel=-1;
                        if (tunnelDebug){
                            boolean tunnel=debugPreferences.getBoolean("tunnelEnabled", false);
                            boolean wns=debugPreferences.getBoolean("wnsEnabled", false);
                            boolean httpDisabled=debugPreferences.getBoolean("httpDisabled", false);

                            // Precedence is tunnel first, then wns, then the HTTP fallback; e.g.
                            // tunnel=false, wns=true gives 4 regardless of httpDisabled.
                            if (tunnel){
                                forceTunnel=2;
                            }else if (wns){
                                forceTunnel=4;
                            }else if (!httpDisabled){
                                forceTunnel=3;
                            }
                        }
                        NVGlobal.setForceTunnel(forceTunnel);

                        // 所有匹配都基于原始url，最后匹配到的替换生效
                        String rawUrl=request.url();
                        String url=rawUrl;
                        // Every test uses rawUrl, never the already rewritten url, so one rewrite
                        // cannot trigger another; an empty or null override leaves that prefix
                        // untouched.
                        if (mapi_debug.switchDomain!=null && mapi_debug.switchDomain.length()>0 && rawUrl.startsWith(sDomains[0])){
                            url=switchDomain(mapi_debug.switchDomain,sDomains[0], rawUrl);
                        }
                        if (mapi_debug.mapiDomain!=null && mapi_debug.mapiDomain.length()>0 && rawUrl.startsWith(sDomains[1])){
                            url=switchDomain(mapi_debug.mapiDomain,sDomains[1], rawUrl);
                        }
                        if (mapi_debug.bookingDebugDomain!=null && mapi_debug.bookingDebugDomain.length()>0 && rawUrl.startsWith(sDomains[2])){
                            url=switchDomain(mapi_debug.bookingDebugDomain,sDomains[2], rawUrl);
                        }
                        if (mapi_debug.tDebugDomain!=null && mapi_debug.tDebugDomain.length()>0 && rawUrl.startsWith(sDomains[3])){
                            url=switchDomain(mapi_debug.tDebugDomain,sDomains[3], rawUrl);
                        }
                        if (mapi_debug.payDebugDomain!=null && mapi_debug.payDebugDomain.length()>0 && rawUrl.startsWith(sDomains[7])){
                            url=switchDomain(mapi_debug.payDebugDomain,sDomains[7], rawUrl);
                        }
                        if (mapi_debug.membercardDebugDomain!=null && mapi_debug.membercardDebugDomain.length()>0 && rawUrl.startsWith(sDomains[4])){
                            url=switchDomain(mapi_debug.membercardDebugDomain,sDomains[4], rawUrl);
                        }
                        if (mapi_debug.takeawayDebugDomain!=null && mapi_debug.takeawayDebugDomain.length()>0 && rawUrl.startsWith(sDomains[8])){
                            url=switchDomain(mapi_debug.takeawayDebugDomain,sDomains[8],rawUrl);
                        }
                        if (mapi_debug.huihuiDebugDomain!=null && mapi_debug.huihuiDebugDomain.length()>0&&rawUrl.startsWith(sDomains[9])) {
                            url = switchDomain(mapi_debug.huihuiDebugDomain,sDomains[9],rawUrl);
                        }
                        if (!TextUtils.isEmpty(mapi_debug.beautyDebugDomain)&&rawUrl.startsWith(sDomains[10])) {
                            url = switchDomain(mapi_debug.beautyDebugDomain,sDomains[10],rawUrl);
                        }
                        if (mapi_debug.locateDebugDomain!=null && mapi_debug.locateDebugDomain.length()>0&&rawUrl.startsWith(sDomains[5])) {
                            url = switchDomain(mapi_debug.locateDebugDomain,sDomains[5],rawUrl);
                        }
                        if (mapi_debug.configDebugDomain!=null && mapi_debug.configDebugDomain.length()>0&&rawUrl.startsWith(sDomains[6])) {
                            url = switchDomain(mapi_debug.configDebugDomain,sDomains[6],rawUrl);
                        }
                        if (mapi_debug.movieDebugDomain!=null && mapi_debug.movieDebugDomain.length()>0&&rawUrl.startsWith(sDomains[11])) {
                            url = switchDomain(mapi_debug.movieDebugDomain,sDomains[11],rawUrl);
                        }

                        if (mapi_debug.meituanDebugDomain != null && mapi_debug.meituanDebugDomain.length() > 0 && rawUrl.startsWith(sDomains[12])) {
                            url = switchDomain(mapi_debug.meituanDebugDomain, sDomains[12], rawUrl);
                        }

                        // A proxy is built only with a non-empty host and a positive port;
                        // otherwise null is handed to the builder.
                        Proxy proxy = null;
                        String proxyhost=mapi_debug.proxy;
                        int proxyPort=mapi_debug.proxyPort;
                        if(!TextUtils.isEmpty(proxyhost) && proxyPort> 0) {
                            InetSocketAddress isa = new InetSocketAddress(proxyhost, proxyPort);
                            proxy = new Proxy(Proxy.Type.HTTP, isa);
                        }

                        // The request is rebuilt even when neither URL nor proxy changed, so an
                        // earlier proxy setting on the request is replaced by the current debug
                        // value.
                        request=request.newBuilder().url(url).proxy(proxy).build();
                        return request;
                    }else {
                        return super.transferRequest(request);
                    }
                }
                private String switchDomain(String domain,String sDomain, String rawUrl) {
                    // An override containing "appmock.dp" leaves the URL unchanged, so that value
                    // keeps requests on their original host.
                    if (domain.contains("appmock.dp")){
                        return rawUrl;
                    }
                    String pre = (domain.startsWith("http://") || domain.startsWith("https://")) ? "" : "http://";
                    String suf = domain;
                    if(!suf.endsWith("/")) {
                        suf = suf + "/";
                    }
                    return pre + suf + rawUrl.substring(sDomain.length());
                }
            };
        }
        return mApiService;
    }

    private DefaultMApiService mApiService;
    private HttpService httpService;



    /**
     * Lazily created once; its executor keeps 2 core threads and lets idle extra threads end after
     * 60 seconds.
     */
    public HttpService getHttpService() {
        if (httpService==null){
            httpService=new DefaultHttpService(context,new ThreadPoolExecutor(2, 6, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        }
        return httpService;
    }

    private HttpService sharkHttpService;
    /**
     * A second, separately cached HTTP service built on a different implementation; the two
     * getters never share an instance.
     */
    public HttpService getSharkHttpService() {
        if (sharkHttpService==null){
            sharkHttpService=new NVDefaultHttpService(context);
        }
        return sharkHttpService;
    }

    /**
     * Calls getMApiService first so the service field is non-null before its cache is read.
     */
    @Deprecated
    public CacheService getMapiCacheService() {
        this.getMApiService();
        return this.mApiService.cache();
    }

    /**
     * Mutable debug settings read by transferRequest on every request; a blank or null domain
     * field disables that rewrite, and a non-empty userAgentDebug replaces the provider's user
     * agent.
     */
    public static class MApiDebug implements MApiDebugAgent{
        public String proxy;
        public int proxyPort;
        public String switchDomain;
        public String mapiDomain;
        public String bookingDebugDomain;
        public String tDebugDomain;
        public String payDebugDomain;
        public String movieDebugDomain;
        public String membercardDebugDomain;
        public String newGADebugDomain;
        public String takeawayDebugDomain;
        public String huihuiDebugDomain;
        public String beautyDebugDomain;
        public String meituanDebugDomain;
        public String configDebugDomain;
        public String locateDebugDomain;
        public String pushDebugDomain;
        public String userAgentDebug;
        public long delay;
        public boolean failHalf;
        public int nextFail;

        /**
         * Private so only the manager creates it; callers reach the single instance through
         * getDebugAgent.
         */
        private MApiDebug() {}

        @Override
        public String proxy() {
            return proxy;
        }

        @Override
        public int proxyPort() {
            return proxyPort;
        }

        @Override
        public void setProxy(String proxy, int proxyPort) {
            this.proxy = proxy;
            this.proxyPort = proxyPort;
        }

        @Override
        public String switchDomain() {
            return this.switchDomain;
        }

        @Override
        public void setSwitchDomain(String switchDomain) {
            this.switchDomain = switchDomain;
        }

        @Override
        public String mapiDomain() {
            return this.mapiDomain;
        }

        @Override
        public void setMapiDomain(String mapiDomain) {
            this.mapiDomain = mapiDomain;
        }

        @Override
        public long delay() {
            return this.delay;
        }

        @Override
        public void setDelay(long delay) {
            this.delay = delay;
        }

        @Override
        public boolean failHalf() {
            return this.failHalf;
        }

        @Override
        public void setFailHalf(boolean fail) {
            this.failHalf = fail;
        }

        /**
         * Adds to the existing count rather than replacing it, so repeated calls accumulate.
         */
        @Override
        public void addNextFail(int next) {
            this.nextFail += next;
        }

        @Override
        public String bookingDebugDomain() {
            return this.bookingDebugDomain;
        }

        @Override
        public void setBookingDebugDomain(String bookingDebugDomain) {
            this.bookingDebugDomain = bookingDebugDomain;
        }

        @Override
        public String tDebugDomain() {
            return this.tDebugDomain;
        }

        @Override
        public void setTDebugDomain(String tDebugDomain) {
            this.tDebugDomain = tDebugDomain;
        }

        @Override
        public String payDebugDomain() {
            return this.payDebugDomain;
        }

        @Override
        public void setPayDebugDomain(String payDebugDomain) {
            this.payDebugDomain = payDebugDomain;
        }

        @Override
        public String movieDebugDomain() { return this.movieDebugDomain; }

        @Override
        public void setMovieDebugDomain(String movieDebugDomain) { this.movieDebugDomain = movieDebugDomain; }

        @Override
        public String membercardDebugDomain() {
            return this.membercardDebugDomain;
        }

        @Override
        public String newGADebugDomain() {
            return this.newGADebugDomain;
        }

        @Override
        public void setNewGADebugDomain(String newGADebugDomain) {
            this.newGADebugDomain = newGADebugDomain;
        }

        @Override
        public String userAgentDebug(){
            return this.userAgentDebug;
        }

        @Override
        public void setUserAgentDebug(String userAgentDebug) {
            this.userAgentDebug = userAgentDebug;
        }


        @Override
        public void setMembercardDebugDomain(String membercardDebugDomain) {
            this.membercardDebugDomain = membercardDebugDomain;
        }

        @Override
        public String takeawayDebugDomain() { return this.takeawayDebugDomain; }

        @Override
        public void setTakeawayDebugDomain(String takeawayDebugDomain) { this.takeawayDebugDomain = takeawayDebugDomain; }

        @Override
        public String huihuiDebugDomain() { return this.huihuiDebugDomain; }

        @Override
        public void setHuihuiDebugDomain(String huihuiDebugDomain) { this.huihuiDebugDomain = huihuiDebugDomain; }

        @Override
        public String beautyDebugDomain() { return this.beautyDebugDomain; }

        @Override
        public void setBeautyDebugDomain(String beautyDebugDomain) { this.beautyDebugDomain = beautyDebugDomain; }

        @Override
        public String locateDebugDomain() { return this.locateDebugDomain; }

        @Override
        public void setLocateDebugDomain(String locateDebugDomain) { this.locateDebugDomain = locateDebugDomain; }

        @Override
        public String configDebugDomain() { return this.configDebugDomain; }

        @Override
        public void setConfigDebugDomain(String configDebugDomain) { this.configDebugDomain = configDebugDomain; }

        @Override
        public String pushDebugDomain() { return this.pushDebugDomain; }

        @Override
        public void setPushDebugDomain(String pushDebugDomain) { this.pushDebugDomain = pushDebugDomain; }

        @Override
        public void setMeituanDebugDomain(String meituanDebugDomain) {
              this.meituanDebugDomain=meituanDebugDomain;
        }

        @Override
        public String meituanDebugDomain() {
            return this.meituanDebugDomain;
        }

    }

    /**
     * One holder per manager, created eagerly and never reassigned in this class, so
     * transferRequest always takes the debug path.
     */
    private MApiDebug mapi_debug = new MApiDebug();

    public MApiDebug getDebugAgent(){
        return mapi_debug;
    }

    /**
     * Base provider that apps extend to supply identifiers; it builds the user agent and default
     * headers from those identifiers, package info and the debug agent.
     */
    public static abstract class MTServiceProvider extends MApiServiceProvider{
        Context context;

        public MTServiceProvider(Context context) {
            this.context = context;
        }

        /**
         * Goes through the manager singleton, creating it from this provider's context if needed;
         * a non-empty debug override wins over the built string.
         */
        public String userAgent(){
            MApiDebugAgent mapi_agent=MTServiceManager.getInstance(context).getDebugAgent();
            if(mapi_agent!=null&&!TextUtils.isEmpty(mapi_agent.userAgentDebug())){
                return mapi_agent.userAgentDebug();
            }
            return buildMapiUserAgent();
        }

        /**
         * Static, so the built string is computed once per process and shared by all providers;
         * channel or version changes after the first build are not picked up.
         */
        private static String mapiUserAgent;

        /**
         * Produces "MApi 1.3 (<package> <version> <channel> <model>; Android <release>)"; a null
         * versionName is appended as the text "null".
         */
        private String buildMapiUserAgent() {
            if (mapiUserAgent == null) {
                StringBuilder mapi_user_agent = new StringBuilder();
                mapi_user_agent.append("MApi 1.3 (");
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    mapi_user_agent.append(pInfo.packageName);
                    mapi_user_agent.append(" ");
                    mapi_user_agent.append(versionName());
                } catch (Exception e) {
                    // If the package lookup throws, a fixed package and version are used instead
                    // and building continues.
                    mapi_user_agent.append("com.sankuai.meituan 6.8");
                }
                try {
                    String channel = channel();
                    // A null channel is written as " null" so the field count in the string stays
                    // the same.
                    if (channel != null) {
                        mapi_user_agent.append(" ");
                        mapi_user_agent.append(escapeSource(channel));
                    } else {
                        mapi_user_agent.append(" null");
                    }
                    mapi_user_agent.append(" ");
                    mapi_user_agent.append(escapeSource(Build.MODEL));
                    mapi_user_agent.append("; Android ");
                    mapi_user_agent.append(Build.VERSION.RELEASE);
                    mapi_user_agent.append(")");
                    mapiUserAgent = mapi_user_agent.toString();
                } catch (Exception e) {
                    // Any failure in the second part discards the partial builder and stores a
                    // fixed string that keeps only the Android release.
                    mapiUserAgent = "MApi 1.3 (com.sankuai.meituan 6.8 null null; Android " + Build.VERSION.RELEASE + ")";
                }
            }
            return mapiUserAgent;
        }

        /**
         * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops
         * everything else; e.g. "AB 12 (c)" becomes "AB_12_c". Throws on a null argument, which
         * the catch in buildMapiUserAgent absorbs.
         */
        private static String escapeSource(String s) {
            StringBuilder builder = new StringBuilder();
            for (char c : s.toCharArray()) {
                if (c >= 'a' && c <= 'z') {
                    builder.append(c);
                } else if (c >= 'A' && c <= 'Z') {
                    builder.append(c);
                } else if (c >= '0' && c <= '9') {
                    builder.append(c);
                } else if (c == '.' || c == '_' || c == '-' || c == '/') {
                    builder.append(c);
                } else if (c == ' ') {
                    builder.append('_');
                }
            }
            return builder.toString();
        }

        /**
         * Private preferences file under the same name that transferRequest and
         * onMockResigerSucceed use for their debug storage.
         */
        @Override
        public SharedPreferences debugSharedPreferences() {
            return context.getSharedPreferences("dpplatform_mapidebugagent", Context.MODE_PRIVATE);
        }

        /**
         * Returns null when the package lookup fails, after printing the stack trace.
         */
        public String versionName() {
            String versionName = null;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionName;
        }

        /**
         * Uses the subclass's unionid as the dpid value.
         */
        @Override
        public String dpid(){
            return unionid();
        }


        @Override
        public abstract String unionid();

        @Override
        public abstract String uuid();

        public abstract String deviceId();

        @Override
        public List<NameValuePair> defaultHeaders() {
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("User-Agent", userAgent()));
            headers.add(new BasicNameValuePair("pragma-os", userAgent()));
            headers.add(new BasicNameValuePair("pragma-device", deviceId()));
            if (uuid()!=null){
                headers.add(new BasicNameValuePair("pragma-uuid", uuid()));
            }
            if (unionid()!=null){
                headers.add(new BasicNameValuePair("pragma-unionid", unionid()));
            }
            if (token()!=null){
                headers.add(new BasicNameValuePair("pragma-token", token()));
                headers.add(new BasicNameValuePair("pragma-newtoken", newToken()==null?"":newToken()));
            }
            return headers;
        }

        /**
         * 渠道信息，默认返回null
         */
        public String channel(){
            return null;
        }

    }

    /**
     * 设置后台模式
     * @param mode 是否是后台模式
     */
    public void setBackgroundMode(boolean mode){
        // Forwards the mode to the global network state; leaving background mode also resets local
        // DNS, creating the service if it does not exist yet.
        NVGlobal.setBackgroundMode(mode);
        if(!mode) {
            getMApiService().resetLocalDns();
        }
    }

    /**
     * Does nothing unless getMApiService has already been called, so create the service before
     * registering this listener.
     */
    public void setUpdateNewTokenListener(UpdateNewTokenListener listener){
        if (mApiService!=null) {
            mApiService.setUpdateNewTokenListener(listener);
        }
    }
    /**
     * Same precondition: the listener is dropped if the service has not been created yet.
     */
    public void setDismissTokenListener(DismissTokenListener listener){
        if (mApiService!=null) {
            mApiService.setDismissTokenListener(listener);
        }
    }
    /**
     * Static pass-through to the service's global initialization with the app id and union id.
     */
    public static void init(Application application, int appId, String unionId){
        DefaultMApiService.init(application, appId, unionId);
    }

    /**
     * Sends an uncached GET to the mock URL and treats it as a probe: success switches all request
     * hosts to the mock server, failure shows a toast.
     */
    public void registerMock(String url) {
        mMockRequest = BasicMApiRequest.mapiGet(Uri.parse(url).toString(), CacheType.DISABLED);
        final Uri uri = Uri.parse(url);
        getMApiService().exec(mMockRequest, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                // Identity check ignores callbacks for an older probe that a newer registerMock
                // call has replaced.
                if (request == mMockRequest) {
                    onMockResigerSucceed(uri);
                    mMockRequest = null;
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                if (request == mMockRequest) {
                    // A "malformed content" error still proves the mock server answered, so it
                    // counts as success; any other error is reported as failure.
                    if ("malformed content".equals(response.error())) {
                        // 返回内容无法解析时也视为注册成功
                        onMockResigerSucceed(uri);
                    } else {
                        Toast.makeText(context,
                                "注册失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    // Cleared in both branches so the field does not keep a finished request.
                    mMockRequest = null;
                }
            }
        });
    }

    /**
     * Redirects the rewrite fields to the mock host, persists them and enables mock mode; relies
     * on mApiService existing, which registerMock guarantees by calling getMApiService first.
     */
    private void onMockResigerSucceed(Uri uri) {
        String domain = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
        MApiDebugAgent agent= this.getDebugAgent();
        agent.setSwitchDomain(domain);
        agent.setMapiDomain(domain);
        agent.setBookingDebugDomain(domain);
        agent.setTDebugDomain(domain);
        agent.setPayDebugDomain(domain);
        agent.setMovieDebugDomain(domain);
        agent.setMembercardDebugDomain(domain);
        agent.setTakeawayDebugDomain(domain);
        agent.setHuihuiDebugDomain(domain);
        agent.setBeautyDebugDomain(domain);
        agent.setConfigDebugDomain(domain);
        agent.setMeituanDebugDomain(domain);

        // Keys are named after the setters and values are read back from the agent, so the stored
        // settings match what was just set.
        new CIPStorageEditor(context, "dpplatform_mapidebugagent").edit()
                .putString("setSwitchDomain", agent.switchDomain())
                .putString("setMapiDomain", agent.mapiDomain())
                .putString("setBookingDebugDomain", agent.bookingDebugDomain())
                .putString("setTDebugDomain", agent.tDebugDomain())
                .putString("setPayDebugDomain", agent.payDebugDomain())
                .putString("setMovieDebugDomain", agent.movieDebugDomain())
                .putString("setMembercardDebugDomain", agent.membercardDebugDomain())
                .putString("setTakeawayDebugDomain", agent.takeawayDebugDomain())
                .putString("setHuihuiDebugDomain", agent.huihuiDebugDomain())
                .putString("setBeautyDebugDomain", agent.beautyDebugDomain())
                .putString("setConfigDebugDomain", agent.configDebugDomain())
                .putString("setMeituanDebugDomain", agent.meituanDebugDomain())
                .apply();
        // Mock mode is enabled only after the domains are set and written, so requests made from
        // this point go to the mock host.
        mApiService.mock(true);

        Toast.makeText(context,
                "注册成功",
                Toast.LENGTH_SHORT).show();
    }

    private int appId() {
        return 0;
    }
}
