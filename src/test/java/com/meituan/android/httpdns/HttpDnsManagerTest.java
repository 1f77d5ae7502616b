/*
 * Resolves hosts through the OkHttp Dns that Http3DnsConfig.configureHttpDns installs, with a
 * loopback HTTP server answering the HttpDns fetches and logging each query string. System
 * properties point the dispatch addresses at that server before any lookup. One Dns, built lazily
 * with its analyse infos, config and listener, is shared by both tests along with the query log
 * and event counter, so the tests run in name order. The first test checks a server answer and
 * then its cache. The second checks fallback to the system resolver on a mismatched answer, and
 * that no fetch is made while cooling.
 */
package com.meituan.android.httpdns;

import android.app.Application;

import com.sankuai.meituan.kernel.net.base.IAnalyseInfos;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.httpDns.Http3DnsConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * HttpDns resolution order through Http3DnsConfig's OkHttp Dns: the HttpDns server's answer
 * first (then its cache), the system resolver when the server gives no address, and no server
 * call during the cooling time after a failure. The HttpDns server is a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HttpDnsManagerTest {
    /**
     * Shared by both tests; started once before the class and stopped after it.
     */
    private static HttpServer server;
    /**
     * Handler threads from the cached pool append while test threads count, so every access holds
     * its lock.
     */
    private static final List<String> queries = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fetch", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = exchange.getRequestURI().getQuery();
                synchronized (queries) {
                    queries.add(query);
                }
                // Only a query for svc.example gets an answer naming that domain; any other host,
                // such as localhost, is answered for other.example. The trailing "&" keeps a
                // longer name like svc.example.org from matching.
                String body = query.contains("dm=svc.example&")
                        ? "{\"state\":\"success\",\"domain\":\"svc.example\",\"ttl\":60,\"ipv4\":[\"10.1.2.3\"],\"ipv6\":[\"fd00::7\"]}"
                        : "{\"state\":\"success\",\"domain\":\"other.example\",\"ttl\":60,\"ipv4\":[\"10.9.9.9\"]}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // Declares the exact body length before the body is written.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        // the dispatch-list fetch at start speaks https to this plain server; its exchange must
        // not hold up the lookups' requests
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String address = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("horai.httpdns.ipv4", address);
        System.setProperty("horai.httpdns.ipv4new", address);
        System.setProperty("horai.httpdns.https", address);
        // The IPv6 dispatch address is ::1, where no server listens, so IPv6 dispatch never
        // answers.
        System.setProperty("horai.httpdns.ipv6", "::1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Built on first use and reused, so the second test sees the first test's cache and cooling
     * state.
     */
    private static Dns dns;
    /**
     * Counts listener notifications across both tests.
     */
    private static final AtomicInteger events = new AtomicInteger();

    /**
     * The analyse infos, config callback and listener are installed before configureHttpDns builds
     * the Dns; the appId and uuid given here reappear in the query asserted by the first test.
     */
    private static Dns dns() {
        if (dns == null) {
            Application app = RuntimeEnvironment.getApplication();
            NetAnalyseInfoSingleton.setAnalyseInfos(app, new IAnalyseInfos() {
                public int appId() { return 10; }
                public String UUID() { return "uuid-1"; }
                public String deviceId() { return null; }
                public long userId() { return 0; }
                public String versionName() { return null; }
                public int versionCode() { return 0; }
                public String channel() { return null; }
            }, null);
            // The config callback answers synchronously with HttpDns enabled.
            HttpDnsRuntime.setConfigInit(new IConfigInit() {
                @Override
                public void fetchConfig(android.content.Context context, String channel, InitCallback initCallback) {
                    HttpDnsBaseConfig.ConfigBean bean = new HttpDnsBaseConfig.ConfigBean();
                    bean.enable = true;
                    initCallback.onResult(bean);
                }
            });
            HttpDnsRuntime.setDnsListener(new IDnsListener() {
                @Override
                public void onNotify(DnsEvent dnsEvent) {
                    events.incrementAndGet();
                }
            });
            // The builder serves only to take the configured Dns; the built client is otherwise
            // unused.
            dns = Http3DnsConfig.configureHttpDns(new OkHttpClient.Builder(), app).build().dns();
        }
        return dns;
    }

    /**
     * Counts logged queries whose dm parameter is exactly the host; the trailing "&" excludes
     * longer names.
     */
    private static int queriesFor(String host) {
        int n = 0;
        synchronized (queries) {
            for (String q : queries) {
                if (q.contains("dm=" + host + "&")) n++;
            }
        }
        return n;
    }

    @Test
    public void a_httpDnsAnswerIsUsedThenCached() throws Exception {
        // First lookup; the cache is empty, so the server is asked.
        List<InetAddress> first = dns().lookup("svc.example");
        // only IPv4 is reachable here (no dispatch address answers), so the IPv6 answer is left out
        assertEquals(1, first.size());
        assertEquals("10.1.2.3", first.get(0).getHostAddress());
        assertEquals("svc.example", first.get(0).getHostName());
        // DnsEvent holds the event of this thread's last lookup.
        DnsEvent event = DnsEvent.getDataFormCurrThread();
        assertEquals("httpdns", event.source);
        // The answer came through the loopback dispatch address.
        assertEquals("127.0.0.1", event.dispatchIp);
        assertEquals(1, queriesFor("svc.example"));
        synchronized (queries) {
            assertTrue(queries.toString(), queries.toString().contains("appid=10&platform=android&uuid=uuid-1"));
        }

        dns().lookup("svc.example");
        assertEquals("served from the cache", 1, queriesFor("svc.example"));
        // Two notifications, one per lookup, the cache hit included.
        assertEquals(2, events.get());
    }

    @Test
    public void b_wrongAnswerFallsBackToSystemResolverAndCools() throws Exception {
        // The server's answer names other.example, so it is rejected and the system resolver
        // answers for localhost.
        List<InetAddress> addresses = dns().lookup("localhost");
        assertTrue(addresses.get(0).isLoopbackAddress());
        DnsEvent event = DnsEvent.getDataFormCurrThread();
        assertEquals("localdns", event.source);
        assertEquals("serverError", event.error);
        assertEquals("hostname not match", event.extraInfo);
        // Exactly one fetch was made for the mismatched host.
        assertEquals(1, queriesFor("localhost"));

        // within the cooling time after a failure the server is not asked again
        dns().lookup("localhost");
        // The repeat lookup reports failCooling, and the fetch count staying at 1 shows the server
        // was skipped.
        assertEquals("failCooling", DnsEvent.getDataFormCurrThread().error);
        assertEquals(1, queriesFor("localhost"));
    }
}
