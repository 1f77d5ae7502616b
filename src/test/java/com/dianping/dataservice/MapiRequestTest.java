/*
 * Runs mapi GET requests end to end against a loopback HttpServer whose status and body each test
 * sets before calling get(). setUp starts the server on a free port, initialises the network layer
 * and installs a provider whose default headers carry the token. get() then executes a request and
 * polls until the handler reports success or failure. The tests check that a good answer is
 * decoded, and that error statuses, undecodable bodies and unverified risk answers all arrive
 * through onRequestFailed.
 */
package com.dianping.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.ArchiveBytes;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.horaitv.mapimodel.OQWTvAllTableInfoResponse;
import com.dianping.horaitv.mapimodel.OQWTvTableInfoResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A mapi GET through DefaultMApiService, its interceptors and the HTTP leg, against a local
 * server answering in the archive form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapiRequestTest {

    private HttpServer server;
    /**
     * Set by the test thread and read on the server's own thread, hence volatile; body must be set
     * before get(), since the handler writes body.length.
     */
    private volatile int status;
    private volatile byte[] body;
    private final AtomicReference<String> token = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; url() reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            token.set(ex.getRequestHeaders().getFirst("pragma-token"));
            // The length is the body's exact size; in this API a length of 0 would mean chunked,
            // and every body here is non-empty.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The network layer is initialised before any request is built.
        NVGlobal.init(app, 154, 0, "test", () -> "uuid-1");
        MApiServiceConfig.config(new MApiServiceProvider() {
            @Override
            public List<NameValuePair> defaultHeaders() {
                List<NameValuePair> headers = new ArrayList<>();
                // The token the server handler records, checked in tableInfoIsFetchedAndDecoded.
                headers.add(new BasicNameValuePair("pragma-token", "tok-1"));
                return headers;
            }

            @Override
            public String token() {
                return "tok-1";
            }

            @Override
            public String newToken() {
                return "";
            }

            @Override
            public String unionid() {
                return "uuid-1";
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        // Points at the port the server actually bound; the path only names the endpoint, since
        // the context "/" answers every path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/queue/gettvtableinfo.bin";
    }

    /**
     * Filled in by whichever handler method runs, and polled by get().
     */
    private static class Result {
        OQWTvAllTableInfoResponse model;
        SimpleMsg error;
        boolean done;
    }

    /**
     * Each call builds a fresh request and a fresh DefaultMApiService for the current url().
     */
    private Result get() throws Exception {
        final Result result = new Result();
        MApiRequest request = BasicMApiRequest.mapiGet(url(), CacheType.DISABLED, OQWTvAllTableInfoResponse.DECODER);
        new DefaultMApiService(RuntimeEnvironment.getApplication())
                .exec(request, new ModelRequestHandler<OQWTvAllTableInfoResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest<OQWTvAllTableInfoResponse> req, OQWTvAllTableInfoResponse model) {
                        result.model = model;
                        result.done = true;
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<OQWTvAllTableInfoResponse> req, SimpleMsg error) {
                        result.error = error;
                        result.done = true;
                    }
                });
        // Waits at most 10 s, idling the main looper every 20 ms so callbacks posted there can
        // run; the assert then fails with "no callback" if neither handler method came.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no callback", result.done);
        return result;
    }

    /**
     * One table entry in the archive form, with its four members set.
     */
    private static DPObject table(int type, String name, int waiting, String next) {
        return new DPObject("OQWTvTableInfoResponse").edit()
                .putInt("tableType", type).putString("tableTypeName", name)
                .putInt("waitCount", waiting).putString("nextOrderNo", next).generate();
    }

    @Test
    public void tableInfoIsFetchedAndDecoded() throws Exception {
        status = 200;
        // Two tables; the second has a null nextOrderNo, which must come back as null.
        body = archive(new DPObject("OQWTvAllTableInfoResponse").edit()
                .putInt("StatusCode", 2000)
                .putArray("infos", new DPObject[]{table(1, "小桌", 3, "A003"), table(2, "大桌", 0, null)})
                .generate());

        Result r = get();

        assertNull(r.error);
        assertEquals(2000, r.model.statusCode);
        assertEquals(2, r.model.infos.length);
        OQWTvTableInfoResponse first = r.model.infos[0];
        assertEquals("小桌", first.tableTypeName);
        assertEquals(3, first.waitCount);
        assertEquals("A003", first.nextOrderNo);
        assertNull(r.model.infos[1].nextOrderNo);
        // The default header from the provider reached the server.
        assertEquals("tok-1", token.get());
    }

    @Test
    public void serverErrorsReachTheHandlerAsFailures() throws Exception {
        // Three failing answers in turn: a 500 with plain text, a 400 whose archived SimpleMsg
        // content is passed on as the error, and a 200 whose body is not an archive.
        status = 500;
        body = "oops".getBytes();
        Result r = get();
        assertNull(r.model);
        assertNotNull(r.error);

        status = 400;
        body = archive(new DPObject("SimpleMsg").edit()
                .putInt("StatusCode", 400).putString("Title", "错误").putString("Content", "token expired").generate());
        r = get();
        assertNull(r.model);
        assertEquals("token expired", r.error.content());

        status = 200;
        body = "<html>not an archive</html>".getBytes();
        r = get();
        assertNull(r.model);
        assertNotNull(r.error);
    }

    @Test
    public void yodaAnswersWithoutVerificationReachTheHandlerAsFailures() throws Exception {
        try {
            // risk component off: YodaResponseInterrupter reads the 418, whose body has no "customData"
            MapiConfig.get().setEnableRiskComponent(false);
            status = 418;
            body = "{\"yodaCode\":121}".getBytes();
            // The 418 status is kept in the error given to the handler.
            assertEquals(418, get().error.statusCode());

            // risk component on (the default): a 452 asking for Yoda while Yoda is off
            MapiConfig.get().setEnableRiskComponent(true);
            assertTrue(MapiConfig.get().isRiskComponentEnabled());
            MapiConfig.get().enableYoda(false);
            status = 452;
            body = archive(new DPObject("SimpleMsg").edit().putInt("StatusCode", 452)
                    .putString("Data", "{\"code\":406,\"customData\":{\"requestCode\":\"rc-1\"}}").generate());
            // The 452 status reaches the handler unchanged.
            assertEquals(452, get().error.statusCode());
        } finally {
            // Both flags are put back even if an assertion failed, so later tests start with the
            // risk component and Yoda both on.
            MapiConfig.get().setEnableRiskComponent(true);
            MapiConfig.get().enableYoda(true);
        }
    }

    /** The archive form of one object: the DPObject written plainly, as a server sends it. */
    static byte[] archive(DPObject object) {
        return ArchiveBytes.of(object);
    }
}
