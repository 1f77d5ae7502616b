/*
 * Drives the LAN socket server task and the Bluetooth server task from the outside. Every
 * OnQueueInfoReceivedEvent posted on the default EventBus is collected into a list for the
 * assertions. The LAN test points the task at a free port through a system property, then trades
 * newline-ended JSON over loopback. The Bluetooth test writes bytes into a shadow Bluetooth socket
 * and reads back what the TV side wrote. Signed messages carry an MD5 over a fixed prefix plus
 * code, unionid and time, and the tests idle the main looper before they count events.
 */
package com.dianping.horaitv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.horaitv.utils.BluetoothChatManager;
import com.dianping.horaitv.event.OnQueueInfoReceivedEvent;
import com.dianping.horaitv.utils.ConnectionHelper;
import com.dianping.horaitv.utils.Constants;
import com.dianping.nvnetwork.tnold.secure.MD5;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The LAN socket server task and the Bluetooth server task in front of DefaultDataReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerTaskTest {
    /**
     * Server and Bluetooth threads may add events while the test thread reads them, so a
     * copy-on-write list keeps those reads free of concurrent-modification errors.
     */
    private final List<OnQueueInfoReceivedEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(OnQueueInfoReceivedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // The unionid lives in static state shared by every test in the run, so it is reset before
        // each test.
        ConnectionHelper.setUnionid("");
        // Registers before any server starts so no event is missed; tearDown unregisters so later
        // tests do not fill this instance's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The md5 covers the prefix, code, unionid and time, in that order. The extra text is raw JSON
     * placed after the md5 field, so it must begin with a comma: signed(1001, "t1", 7,
     * ",\"shopName\":\"s\"") ends with ...,"md5":"…","shopName":"s"}.
     */
    private static String signed(int code, String unionid, long time, String extra) {
        String md5 = MD5.getMD5("YOUR_SIGN_KEY" + code + unionid + time);
        return "{\"code\":" + code + ",\"unionid\":\"" + unionid + "\",\"time\":" + time + ",\"md5\":\"" + md5 + "\"" + extra + "}";
    }

    /**
     * Each call uses one connection: the message, a newline, the [connection_end] line, then
     * exactly one reply line parsed as JSON. Closing the socket afterwards makes the next call
     * connect afresh.
     */
    private static JSONObject exchange(int port, String message) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            OutputStream out = socket.getOutputStream();
            out.write((message + "\n[connection_end]\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        }
    }

    private static int freePort() throws Exception {
        // Binding to port 0 lets the OS choose an unused port, which is returned once the probe
        // socket is closed.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void oldQueueAppIsAnsweredAndAskedToUpgrade() throws Exception {
        int port = freePort();
        // The property is set only around the constructor and then restored, so the task must read
        // it while being built, and other tests still see their own port.
        String old = System.getProperty("horai.queueserver.port");
        System.setProperty("horai.queueserver.port", String.valueOf(port));
        SocketServerTask task = new SocketServerTask(DefaultDataReceiver.getInstance());
        if (old == null) System.clearProperty("horai.queueserver.port"); else System.setProperty("horai.queueserver.port", old);
        Thread server = new Thread(task);
        // As a daemon, a server thread that is still blocked in accept does not keep the JVM
        // running after the tests.
        server.setDaemon(true);
        server.start();
        // Waits at most 50 × 100 ms, about 5 s, for the static alive flag before the first
        // connection.
        for (int i = 0; i < 50 && !SocketServerTask.isAlive(); i++) {
            Thread.sleep(100);
        }

        // Unsigned: refused as invalid.
        assertEquals(Constants.CODE_WRONG_MD5, exchange(port, "{\"code\":1001,\"unionid\":\"t1\",\"time\":1}").getInt("code"));
        // A signed 1001 of a queue app without dataApi gets the TV's info, and the screen is told to
        // ask for the queue app's upgrade.
        JSONObject answer = exchange(port, signed(Constants.CODE_START_CONNECT, "t1", 7, ",\"shopName\":\"s\""));
        assertEquals(Constants.CODE_CONNECT_SUCCESS, answer.getInt("code"));
        assertTrue(answer.has("tvInfo"));
        // Events reach the subscriber only once the main looper runs what was queued on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals(Constants.CODE_APP_NEED_UPDATE, events.get(0).getCode());
        // No onDestroy(): the task then binds again on the next port of its 30000..30004 range,
        // where other tests run the queue server. The daemon thread ends with the run.
    }

    @Test
    public void queueAppOverBluetoothChatReachesTheReceiverAndGetsAnswers() throws Exception {
        // The shadow adapter has to be enabled before the chat service can open its server socket.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothServerTask.init();
        BluetoothServerTask task = BluetoothServerTask.getInstance();
        task.register();
        BluetoothChatService chat = BluetoothChatManager.getNewBluetoothChatService();
        try {
            // The server socket is private, so it is read by reflection in order to simulate a
            // remote device connecting to it.
            Field field = BluetoothChatService.class.getDeclaredField("serverSocket");
            field.setAccessible(true);
            BluetoothSocket tv = shadowOf((BluetoothServerSocket) field.get(chat))
                    .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:0B:0C:0D:0E:10"));
            // Bytes written to the feeder arrive at the TV as if sent by the queue app; the sink
            // holds whatever the TV writes back.
            OutputStream queueApp = shadowOf(tv).getInputStreamFeeder();
            InputStream fromTv = shadowOf(tv).getOutputStreamSink();
            for (int i = 0; i < 50 && !chat.hasConnectedDevice(); i++) {
                Thread.sleep(20);
            }
            // A connection alone does not make the task alive; that happens only after a valid
            // message, which is checked further down.
            assertFalse(task.isAlive());

            // A queue list cut in two writes still arrives as one message.
            String list = signed(Constants.CODE_QUEUE_INFO, "t2", 9, ",\"calling\":[]") + "[connection_end]";
            // Splitting at character 20 cuts the JSON in the middle, so the receiver has to buffer
            // until it sees [connection_end].
            queueApp.write(list.substring(0, 20).getBytes(StandardCharsets.UTF_8));
            queueApp.flush();
            queueApp.write(list.substring(20).getBytes(StandardCharsets.UTF_8));
            queueApp.flush();
            // Two events are expected, the queue list and the message shown on screen, so the loop
            // polls for up to about 1 s.
            for (int i = 0; i < 50 && events.size() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(task.isAlive());
            // Passed on as the queue list, and the message itself goes to the screen too.
            assertEquals(2, events.size());
            assertEquals(Constants.CODE_QUEUE_INFO, events.get(0).getCode());

            // Another table is refused over the same link.
            queueApp.write((signed(Constants.CODE_DISCONNECT, "t3", 10, "") + "[connection_end]").getBytes(StandardCharsets.UTF_8));
            queueApp.flush();
            StringBuilder got = new StringBuilder();
            byte[] buffer = new byte[1024];
            // Reads only when available() reports bytes, so the loop never blocks on an empty
            // sink, and it stops once the end marker has arrived.
            for (int i = 0; i < 50 && !got.toString().contains("[connection_end]"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                if (fromTv.available() > 0) {
                    got.append(new String(buffer, 0, fromTv.read(buffer), StandardCharsets.UTF_8));
                }
            }
            // The received text is the failure message, so a mismatch shows exactly what the TV
            // sent.
            assertTrue(got.toString(), got.toString().startsWith("{\"code\":1004"));
            assertEquals(2, events.size());

            // 1003 from the table itself ends the link at once.
            queueApp.write((signed(Constants.CODE_DISCONNECT, "t2", 11, "") + "[connection_end]").getBytes(StandardCharsets.UTF_8));
            queueApp.flush();
            for (int i = 0; i < 50 && task.isAlive(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(task.isAlive());
            assertEquals(Constants.CODE_DISCONNECT, events.get(events.size() - 1).getCode());
        } finally {
            // Removing the chat service and unregistering keep this Bluetooth state from leaking
            // into later tests.
            BluetoothChatManager.remove(chat);
            task.unregister();
        }
    }
}
