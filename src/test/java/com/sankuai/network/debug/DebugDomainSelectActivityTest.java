package com.sankuai.network.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.sankuai.network.MTServiceManager;
import com.sankuai.network.R;
import com.sankuai.network.debug.widget.DebugDomainItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The debug domain screen: the mapi domain typed into it is where mapi requests go once the
 * screen is closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugDomainSelectActivityTest {

    private HttpServer server;
    private final AtomicReference<String> path = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            path.set(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        MTServiceManager.init(app, 154, "uuid-1");
        MTServiceManager.config(new MTServiceManager.MTServiceProvider(app) {
            @Override
            public String unionid() {
                return "uuid-1";
            }

            @Override
            public String uuid() {
                return "uuid-1";
            }

            @Override
            public String deviceId() {
                return "device-1";
            }

            @Override
            public String token() {
                return null;
            }

            @Override
            public String newToken() {
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void chosenMapiDomainTakesMapiRequests() throws Exception {
        MTServiceManager manager = MTServiceManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getDebugAgent().setMapiDomain("old.mapi.test");

        ActivityController<DebugDomainSelectActivity> controller =
                Robolectric.buildActivity(DebugDomainSelectActivity.class).setup();
        DebugDomainItem mapiItem = controller.get().findViewById(R.id.mapi_item);
        assertEquals("old.mapi.test", mapiItem.getCurrentDomain());

        String chosen = InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        mapiItem.setDomain(chosen);
        ((DebugDomainItem) controller.get().findViewById(R.id.config_item)).setDomain("config.test");
        controller.pause().stop().destroy();
        assertEquals(chosen, manager.getDebugAgent().mapiDomain());
        assertEquals("config.test", manager.getDebugAgent().configDebugDomain());

        final AtomicBoolean done = new AtomicBoolean();
        RequestHandler<MApiRequest, MApiResponse> handler = new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                done.set(true);
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                done.set(true);
            }
        };
        manager.getMApiService().exec(
                BasicMApiRequest.mapiGet("http://mapi.platform.example/queue/gettvtableinfo.bin", CacheType.DISABLED),
                handler);
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no callback", done.get());
        assertEquals("/queue/gettvtableinfo.bin", path.get());
    }
}
