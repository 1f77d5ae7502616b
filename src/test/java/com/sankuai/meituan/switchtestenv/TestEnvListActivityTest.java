/*
 * Starts a local HTTP server that answers the two environment endpoints with fixed JSON, records
 * every request it gets, and publishes its address in the system property horai.envswitch.url. The
 * tests build TestEnvListActivity under Robolectric and pump the main looper while those requests
 * are answered on the server's thread. They then check the rows shown, what turning an
 * environment's switch on and off does to DevOnekeySwitchTestEnv, and how its forward rules
 * rewrite addresses.
 */
package com.sankuai.meituan.switchtestenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestEnvListActivityTest {
    /**
     * Created fresh for each test in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The handlers add to this from the server's thread while the test reads it, so the list must
     * be safe to use from both threads.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the chosen port is read back when the
        // address is published below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One core environment (id 12) and one group "shop" holding shop-b (id 15). Folded, that
        // makes two rows; with the group unfolded, three.
        server.createContext("/api/env/list", answer("{\"data\":{\"coreEnv\":[{\"envName\":\"core-a\",\"id\":12}],"
                + "\"commonEnv\":[{\"groupName\":\"shop\",\"groupId\":100,\"commonEnvList\":[{\"envName\":\"shop-b\",\"id\":15}]}]}}"));
        // One module whose effectUrl is the address that the stored rule later puts in place of
        // the prod prefix.
        server.createContext("/api/env/get", answer("{\"data\":[{\"moduleId\":1,\"moduleName\":\"api\",\"envName\":\"test\","
                + "\"envHttpUrl\":\"http://api.test\",\"envHttpsUrl\":\"https://api.test\",\"prodName\":\"prod\","
                + "\"prodHttpUrl\":\"http://api.prod\",\"prodHttpsUrl\":\"https://api.prod\",\"effectUrl\":\"http://api.test.example/api\"}]}"));
        server.start();
        System.setProperty("horai.envswitch.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The property is visible to the whole JVM, so it is cleared to leave no stale address
        // behind for later tests.
        System.clearProperty("horai.envswitch.url");
    }

    private HttpHandler answer(final String json) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Path plus query, for example "/api/env/get?envId=15", which is what the switch
                // test looks for.
                asked.add(exchange.getRequestURI().toString());
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // Sending the exact length gives a fixed-length body, and closing the body stream
                // ends the exchange.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        };
    }

    /** Runs main-thread work until the condition holds; the requests answer from other threads. */
    private static void waitUntil(ListView list, int rows) throws InterruptedException {
        // Gives up after 10 seconds. The count must equal rows exactly, so a list that grows past
        // it is also a failure.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() == rows) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("rows: " + list.getAdapter().getCount());
    }

    @Test
    public void listComesFromTheServerAndASwitchSendsTheEnvironmentsAddressesToTheRules() throws Exception {
        ActivityController<TestEnvListActivity> controller = Robolectric.buildActivity(TestEnvListActivity.class).setup();
        TestEnvListActivity activity = controller.get();
        ListView list = activity.findViewById(android.R.id.list);
        assertNotNull(list);
        // the group "shop" is folded: core-a and shop
        waitUntil(list, 2);
        assertEquals("/api/env/list", asked.get(0));
        list.layout(0, 0, 800, 1200);

        // a click on the group unfolds it
        list.performItemClick(null, 1, 0);
        waitUntil(list, 3);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("shop-b", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // turning shop-b on fetches its addresses and stores the forward rules
        Switch envSwitch = row.findViewById(R.id.envswitch);
        assertEquals(View.VISIBLE, envSwitch.getVisibility());
        envSwitch.setChecked(true);
        long end = System.currentTimeMillis() + 10000;
        // The switch's request completes on another thread, so this polls until the stored id
        // becomes 15 or 10 seconds pass.
        while (DevOnekeySwitchTestEnv.getEnvId() != 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(asked.contains("/api/env/get?envId=15"));
        assertEquals(15, DevOnekeySwitchTestEnv.getEnvId());
        assertEquals("shop-b", DevOnekeySwitchTestEnv.getCurrentEnvName(activity));
        assertEquals("http://api.test.example/api/v1/x", DevOnekeySwitchTestEnv.getRuleUrl(activity, "http://api.prod/v1/x"));

        // a leaf's click opens its address list
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestEnvUrlListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("envId", -1));

        // shop-b's address list shows the addresses fetched for it
        ActivityController<TestEnvUrlListActivity> urls = Robolectric.buildActivity(TestEnvUrlListActivity.class,
                new Intent(activity, TestEnvUrlListActivity.class).putExtra("envId", 15)).setup();
        ListView urlList = urls.get().findViewById(R.id.list);
        assertEquals(1, urlList.getAdapter().getCount());
        View urlRow = urlList.getAdapter().getView(0, null, urlList);
        assertEquals("api", ((TextView) urlRow.findViewById(R.id.modulename)).getText().toString());
        assertEquals("https://api.prod", ((TextView) urlRow.findViewById(R.id.prod_https_url)).getText().toString());
        urls.pause().stop().destroy();

        // turning it off goes back online
        envSwitch.setChecked(false);
        // Checked with no looper pump in between, so going back online has to take effect at once
        // when the switch is turned off.
        assertEquals(-1, DevOnekeySwitchTestEnv.getEnvId());
        assertEquals("http://api.prod/v1/x", DevOnekeySwitchTestEnv.getRuleUrl(activity, "http://api.prod/v1/x"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecreatedScreenShowsOneList() {
        ActivityController<TestEnvListActivity> controller = Robolectric.buildActivity(TestEnvListActivity.class).setup();
        controller.recreate();
        // After recreate, the content view must hold a single child, which shows the list was not
        // added a second time.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void templateRulesCarryTheWholeIdIntoTheTarget() {
        Application app = RuntimeEnvironment.getApplication();
        // no suffix: the id is the last path segment
        DevOnekeySwitchTestEnv.updateRuleList(Collections.singleton("http://h.example/shop/{id}=>http://t.example/shop/{id}"));
        assertEquals("http://t.example/shop/123", DevOnekeySwitchTestEnv.getRuleUrl(app, "http://h.example/shop/123"));
        // a suffix whose text also stands earlier in the address
        DevOnekeySwitchTestEnv.updateRuleList(Collections.singleton("http://api.h.example/v/{id}/api/=>http://t.example/v/{id}/api/"));
        assertEquals("http://t.example/v/7/api/list", DevOnekeySwitchTestEnv.getRuleUrl(app, "http://api.h.example/v/7/api/list"));
    }
}
