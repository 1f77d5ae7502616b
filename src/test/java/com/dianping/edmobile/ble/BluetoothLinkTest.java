/*
 * Drives the TV side of the Bluetooth link under Robolectric's shadows.
 * BluetoothPosBridge.connect() gives the TV's socket; the test writes POS frames into its input
 * and reads the TV's replies from its output. Each frame is a Gson Message followed by
 * [connection_end]. The tests cover the handshake, shop and queue data reaching the board, a
 * dropped link being reported, a long multibyte name echoed intact, and the three ways the
 * discoverable dialog closes. Loops idle the main looper in 100 ms steps with short sleeps, so
 * both looper work and socket threads can progress.
 */
package com.dianping.edmobile.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.dianping.horai.locallan.BoardMessagesTest;
import com.dianping.horai.locallan.connect.EncodeUtil;
import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horaitv.FlutterMainActivity;
import com.dianping.horaitv.NativeMainActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.view.OpenBTDialog;
import com.google.gson.Gson;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A POS on the TV's RFCOMM server (BleService under Robolectric's Bluetooth shadows), and the discoverable dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BluetoothLinkTest {

    @Test
    public void shopAndQueueOverBluetoothShowOnTheBoard() throws Exception {
        FlutterMainActivity board = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        BluetoothSocket tv = BluetoothPosBridge.connect();
        // Bytes written here are what the TV reads from the socket; the sink below holds what the
        // TV writes.
        OutputStream pos = shadowOf(tv).getInputStreamFeeder();
        InputStream fromTv = shadowOf(tv).getOutputStreamSink();
        // The opening frame, code 0, announces the POS by its clientInfo.
        write(pos, 0, "{\"clientInfo\":{\"uuid\":\"bt-pos\",\"name\":\"POS\",\"clientIp\":\"\",\"startTime\":1}}");
        StringBuilder got = new StringBuilder();
        byte[] buffer = new byte[4096];
        // Up to 100 passes, about 10 s of looper time, until the TV's reply with code 1001 has
        // arrived.
        for (int i = 0; i < 100 && !got.toString().contains("\"code\":1001"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Reads only what is available, so the test thread never blocks on the socket.
            if (fromTv.available() > 0) {
                got.append(new String(buffer, 0, fromTv.read(buffer), StandardCharsets.UTF_8));
            }
        }
        System.out.println("[bt] " + got);
        assertTrue(got.toString(), got.toString().contains("\"code\":1001"));
        // Shop info, then the queue list, each as EncodeUtil-encoded JSON under the same key.
        write(pos, MessageCode.CODE_CONNECT_SUCCESS, EncodeUtil.encode("{\"shopId\":\"8\",\"shopName\":\"BtShop\"}", "YOUR_APP_KEY"));
        write(pos, MessageCode.CODE_QUEUE_LIST_INFO, EncodeUtil.encode("[{\"tableTypeName\":\"Small\",\"tableType\":1,\"peopleCountRange\":\"1-2\",\"queueNum\":\"C007\",\"waitCount\":\"3\"}]", "YOUR_APP_KEY"));
        BoardMessagesTest.await(board, "C007");

        // The POS drops the link: the TV's read fails and the server reports the failed connection.
        List<String> failures = new ArrayList<>();
        // Registered before the link drops, so the failure is not missed.
        NBConnect.getInstance().addOnConnectStateListener("test", new OnConnectStateListener() {
            @Override
            public void onConnectingOrSuccess(BaseDevice device, int status) {
            }

            @Override
            public void onConnectFailed(BaseDevice device, int status, String msg) {
                failures.add(msg);
            }
        });
        // Closing the feeder ends the TV's input, which makes its read fail.
        pos.close();
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The failure message starts with a fixed text followed by the POS's MAC address.
        assertTrue(failures.toString(), failures.get(0).startsWith("连接成功，但读取消息失败" + BluetoothPosBridge.POS_MAC));
    }

    /** A heartbeat whose name spans several 1024-byte reads comes back whole, no character split. */
    @Test
    public void longChineseNameInAHeartbeatIsEchoedUnchanged() throws Exception {
        Robolectric.buildActivity(FlutterMainActivity.class).setup();
        BluetoothSocket tv = BluetoothPosBridge.connect();
        // 1000 copies of a three-byte UTF-8 character make a 3000-byte name, so it spans at least
        // three 1024-byte reads.
        String name = String.join("", Collections.nCopies(1000, "收"));
        write(shadowOf(tv).getInputStreamFeeder(), 0,
                "{\"clientInfo\":{\"uuid\":\"bt-pos\",\"name\":\"" + name + "\",\"clientIp\":\"\",\"startTime\":1}}");
        // the reply is read as bytes on a thread of its own (a blocked reader lets the TV's writes
        // through the 1 KB pipe at once) and decoded whole, so the test's reads split nothing
        InputStream fromTv = shadowOf(tv).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = fromTv.read(buffer)) > 0; ) {
                    got.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // the link went away
            }
        });
        // A daemon thread, so a reader still blocked at the end does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        String echo = null;
        for (int i = 0; i < 100 && echo == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Splitting with -1 keeps a trailing piece; the last piece may be a frame still
            // arriving, so only the pieces before it are complete and checked.
            String[] frames = got.toString("UTF-8").split("\\[connection_end]", -1);
            for (int f = 0; f < frames.length - 1; f++) {
                // Keeps the last complete frame carrying serverInfo, which is the TV's echo.
                echo = frames[f].contains("serverInfo") ? frames[f] : echo;
            }
        }
        assertTrue(got.toString("UTF-8"), echo != null);
        String data = new Gson().fromJson(echo, Message.class).getData();
        // The name inside the echo's data equals the one sent, character for character.
        assertEquals(name, new JSONObject(data).getJSONObject("serverInfo").getString("name"));
    }

    /** The discoverable dialog of NativeMainActivity: shown 6 s after start, closed by its timer, cancel or OK. */
    @Test
    public void discoverableDialogClosesByTimerCancelAndOk() {
        OpenBTDialog dialog = dialogOfNewBoard();
        // Sixty seconds of looper time let the dialog's own timer close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(dialog.isShowing());

        dialog = dialogOfNewBoard();
        // Cancel closes the dialog and leaves the discoverable flag unset.
        dialog.findViewById(R.id.btn_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(LocalConnectManager.getInstance().hasOpenBleBeDisCover);

        NativeMainActivity activity = Robolectric.buildActivity(NativeMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        dialog = (OpenBTDialog) ShadowDialog.getLatestDialog();
        // OK closes the dialog, asks the system to make the device discoverable and sets the flag.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(LocalConnectManager.getInstance().hasOpenBleBeDisCover);
    }

    private static OpenBTDialog dialogOfNewBoard() {
        Robolectric.buildActivity(NativeMainActivity.class).setup();
        // Six seconds of looper time is when the dialog appears, and the latest dialog is taken to
        // be it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        OpenBTDialog dialog = (OpenBTDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void write(OutputStream pos, int code, String data) throws Exception {
        // One message frame: the Gson form of Message(0, code, data), then the [connection_end]
        // terminator, as UTF-8.
        pos.write((new Gson().toJson(new Message(0, code, data)) + "[connection_end]").getBytes(StandardCharsets.UTF_8));
        pos.flush();
    }
}
