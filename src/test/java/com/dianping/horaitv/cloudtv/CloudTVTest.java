/*
 * Exercises the cloud TV path against a local HTTP server for the cloud API and a raw socket for
 * the Pike push server. startServers binds both once, on the ports in the horai.* system
 * properties or on free loopback ports, and writes the bound addresses back into those properties.
 * Each request is recorded as path, cookie and enter-channel so tests can count and match them.
 * Pushes go either through the real Pike socket or straight into
 * CloudTVManager.dispatchPikeMessage. The main looper is advanced to move the report and heartbeat
 * timers.
 */
package com.dianping.horaitv.cloudtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.cloudtv.util.CloudTVUtils;
import com.dianping.horaitv.datasource.QueueDataSource;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.callplayer.HoraiCallManager;
import com.dianping.horaitv.utils.callplayer.PlayErrorInfo;
import com.dianping.horaitv.utils.callplayer.VoicePlayCallback;
import com.dianping.sdk.pike.packet.LoginSendBean;
import com.dianping.sdk.pike.packet.MessageDownReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikePackageGenerator;
import com.dianping.sdk.pike.util.GsonUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Cloud push through Pike to the messengers, the report loop and the cloud requests. */
@RunWith(RobolectricTestRunner.class)
public class CloudTVTest {
    /** "path cookie enter-channel" of each request the cloud got. */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Body for /order/query; volatile because the HTTP server's thread reads it while a test swaps
     * in an error answer.
     */
    private static volatile String queryAnswer = "{\"code\":200,\"msg\":\"\",\"data\":{\"orderList\":[],\"tableInfoList\":[]}}";
    /**
     * Non-null once both servers run, so later calls return early.
     */
    private static ServerSocket pushServer;

    private TvApplication app;

    /** The cloud and push servers of the settings, or of free loopback ports when none is set. */
    private static synchronized void startServers() throws Exception {
        if (pushServer != null) {
            return;
        }
        // Port 0 in the default URL lets the server pick a free port.
        URI base = URI.create(System.getProperty("horai.cloud.baseurl", "http://127.0.0.1:0/"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
        http.createContext("/cloud/queue/", ex -> {
            ex.getRequestBody().close();
            String path = ex.getRequestURI().getPath();
            requests.add(path + " " + ex.getRequestHeaders().getFirst("cookie") + " " + ex.getRequestHeaders().getFirst("enter-channel"));
            // /order/query gets queryAnswer; any other path under /cloud/queue/ gets a success
            // whose data is true.
            byte[] answer = (path.endsWith("/order/query") ? queryAnswer : "{\"code\":200,\"msg\":\"\",\"data\":true}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        // Rewritten with the bound port so the app's requests reach this server; a preset port
        // comes back unchanged.
        System.setProperty("horai.cloud.baseurl", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        String push = System.getProperty("horai.push.address", "127.0.0.1:0");
        pushServer = new ServerSocket(Integer.parseInt(push.substring(push.lastIndexOf(':') + 1)), 5, InetAddress.getLoopbackAddress());
        System.setProperty("horai.push.address", "127.0.0.1:" + pushServer.getLocalPort());
    }

    @Before
    public void setUp() throws Exception {
        startServers();
        app = (TvApplication) RuntimeEnvironment.getApplication();
        // Clearing the cached cloud state and stopping the heartbeat keeps one test's token and
        // timers out of the next; requests is cleared last so only this test's calls count.
        CloudTVUtils.INSTANCE.clearCloudTVCache();
        CloudTVManager.INSTANCE.stopHeartBeat();
        requests.clear();
    }

    /**
     * Up to 500 rounds of 20 ms with the looper idled, about 10 s, then a final check that lists
     * the requests on failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("requests: " + requests, condition.getAsBoolean());
    }

    private static long count(String path) {
        return requests.stream().filter(r -> r.startsWith(path)).count();
    }

    /**
     * A push body as Pike delivers it: code, timestamp, and the data as a string.
     */
    private static String push(int code, long ts, String data) throws Exception {
        return new JSONObject().put("code", code).put("ts", ts).put("data", data).toString();
    }

    @Test
    public void reportLoopRunsUntilAPikePushGivesTheToken() throws Exception {
        app.registerCloudTV();
        // Registration sends one report at once, and its enter-channel header is 3.
        waitFor(() -> count("/cloud/queue/tv/reportInfo") == 1);
        assertTrue(requests.get(0).endsWith(" 3"));
        // 40 s of looper time bring a second report, so the loop repeats while no token is known.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor(() -> count("/cloud/queue/tv/reportInfo") == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The Pike client started by the application logs in to the push server and gets the 1101
        // (SharkPush's "sendLogan" client logs in there too and is let go).
        pushServer.setSoTimeout(15000);
        PikePackageGenerator frames = new PikePackageGenerator(false);
        while (true) {
            // Each accepted connection sends its login as one line. A login for another bizId is
            // closed and the next accept tried, each waiting up to 15 s.
            try (Socket tv = pushServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(tv.getInputStream(), StandardCharsets.UTF_8));
                Packet login = frames.parseSendPacketFromBuffer(in.readLine().getBytes());
                if (!"queueOrder".equals(GsonUtils.fromJson(login.data, LoginSendBean.class).bizId)) {
                    continue;
                }
                // The down message carries a CODE_CLOUD_TV_CONNECT_SUCCESS push with the shop, the
                // token and the POS uuid.
                MessageDownReplyBean message = new MessageDownReplyBean();
                message.bizId = "queueOrder";
                message.messageId = "1";
                message.message = push(MessageCode.CODE_CLOUD_TV_CONNECT_SUCCESS, System.currentTimeMillis(),
                        "{\"dpShopId\":\"42\",\"token\":\"tok-1\",\"sourceUnionId\":\"pos-1\"}").getBytes(StandardCharsets.UTF_8);
                OutputStream out = tv.getOutputStream();
                out.write(frames.generateSendPacket("0", message).buffer);
                out.write('\n');
                out.flush();
                // The TV answers on the same socket with a CMD_MESSAGE_DOWN_SEND packet.
                assertEquals(Packet.CMD_MESSAGE_DOWN_SEND, frames.parseSendPacketFromBuffer(in.readLine().getBytes()).command);
                break;
            }
        }
        // The token is kept in memory and in prefs, and the POS uuid comes from the same push.
        waitFor(() -> "tok-1".equals(CloudTVUtils.INSTANCE.getTvToken()));
        assertEquals("tok-1", SpUtil.getString(app, CloudTVUtils.KEY_APP_TOKEN, ""));
        assertEquals("pos-1", CloudTVUtils.INSTANCE.getPosUUID());

        // 80 more seconds of looper time bring no third report, so the token stopped the loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        Thread.sleep(300);
        assertEquals(2, count("/cloud/queue/tv/reportInfo"));
        // The push started the heartbeat, which asks with the shop's token.
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/cloud/queue/order/query token=tok-1") && r.endsWith(" 3")));
    }

    @Test
    public void pushesReachTheirMessengers() throws Exception {
        // A queue list push fills QueueDataSource asynchronously, hence waitFor.
        CloudTVManager.INSTANCE.dispatchPikeMessage(push(MessageCode.CODE_QUEUE_LIST_INFO, 0,
                "[{\"tableType\":1,\"tableTypeName\":\"小桌\",\"queueNum\":\"A12\",\"waitCount\":\"3\"}]"));
        waitFor(() -> {
            List<QueueItemInfo> list = QueueDataSource.getInstance().getQueueItemList();
            return list != null && !list.isEmpty() && "A12".equals(list.get(0).queueNum);
        });

        // Config pushes apply at once: mode 竖屏1 gives orientation 1 and fontSize becomes the table
        // font size.
        CloudTVManager.INSTANCE.dispatchPikeMessage(push(MessageCode.CODE_CONFIG_TV_CONFIG, 0, "{\"mode\":\"竖屏1\",\"fontSize\":80}"));
        assertEquals(1, TVConfigManager.getInstance().getTvConfig().getOrientation());
        assertEquals(80, TVConfigManager.getInstance().getTvConfig().getTableFontSize());

        List<String> voices = new CopyOnWriteArrayList<>();
        HoraiCallManager.getInstance().addCallBack(new VoicePlayCallback() {
            @Override
            public void onPlayStart(String path) {
                voices.add(path);
            }

            @Override
            public void onPlayEnd(String path) {
            }

            @Override
            public void onPlayError(PlayErrorInfo errorInfo, String path) {
                voices.add("error " + path);
            }
        });
        // A call-play push hands callContent unchanged to the voice player, which reports it as
        // the path in onPlayStart.
        CloudTVManager.INSTANCE.dispatchPikeMessage(push(MessageCode.CODE_ACTION_CALL_PLAY, 0, "{\"callContent\":\"*!A!12!Z\"}"));
        waitFor(() -> voices.contains("*!A!12!Z"));
    }

    @Test
    public void aPushOlderThanTheLastOfItsCodeIsDropped() throws Exception {
        // A timestamp 100 s ahead keeps pushes from earlier tests from counting as newer.
        long ts = System.currentTimeMillis() + 100000;
        CloudTVManager.INSTANCE.dispatchPikeMessage(push(MessageCode.CODE_CONFIG_TV_CONFIG, ts, "{\"mode\":\"竖屏2\",\"fontSize\":60}"));
        // One millisecond older than the last config push, so it is dropped and orientation stays
        // 2.
        CloudTVManager.INSTANCE.dispatchPikeMessage(push(MessageCode.CODE_CONFIG_TV_CONFIG, ts - 1, "{\"mode\":\"横屏\",\"fontSize\":60}"));
        assertEquals(2, TVConfigManager.getInstance().getTvConfig().getOrientation());
        // A push as new as the last one still passes.
        CloudTVManager.INSTANCE.dispatchPikeMessage(push(MessageCode.CODE_CONFIG_TV_CONFIG, ts, "{\"mode\":\"横屏\",\"fontSize\":60}"));
        assertEquals(0, TVConfigManager.getInstance().getTvConfig().getOrientation());
    }

    @Test
    public void aFailedHeartBeatIsNotCountedAsSync() throws Exception {
        // The heartbeat is given a token and POS uuid, and the connection time is reset to 0.
        CloudTVUtils.INSTANCE.setTvToken("tok-2");
        app.registerCloudTV();
        CloudTVUtils.INSTANCE.setPosUUid("pos-1");
        CloudTVManager.INSTANCE.updateConnectionTimeMillis(0);
        // A 401 answer must leave both sync flags false.
        queryAnswer = "{\"code\":401,\"msg\":\"token invalid\",\"data\":null}";
        CloudTVManager.INSTANCE.startHeartBeat(true);
        waitFor(() -> count("/cloud/queue/order/query") == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CloudTVManager.INSTANCE.hasSyncCloudData());
        assertFalse(CloudTVManager.INSTANCE.hasStartSync());

        queryAnswer = "{\"code\":200,\"msg\":\"\",\"data\":{\"orderList\":[],\"tableInfoList\":[]}}";
        // Once the answer is good again, 30 s of looper time bring another query that marks the
        // data as synced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> CloudTVManager.INSTANCE.hasSyncCloudData());
        CloudTVManager.INSTANCE.stopHeartBeat();
    }
}
