/*
 * Drives SharkPush against a loopback socket that plays the push server, checking login, filtering
 * by business id, acknowledgement, delivery on the main thread and reconnection. A callback is
 * registered for "sendLogan" before PikeGlobal.init. The test then reads the client's login frame
 * line by line, writes one push for another business id and one for "sendLogan", and reads back a
 * single ack. Next it pumps the main looper until the callback fires. After closing the link, it
 * hands a connectivity broadcast to each registered NetworkChangeReceiver and expects a new
 * connection within two seconds.
 */
package com.dianping.sharkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.packet.LoginSendBean;
import com.dianping.sdk.pike.packet.MessageDownReplyBean;
import com.dianping.sdk.pike.packet.MessageDownSendBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikePackageGenerator;
import com.dianping.sdk.pike.util.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A push reaches the callback registered for its command, on the main thread, as BaseApplication
 * registers "sendLogan": SharkPush runs the command as a Pike client, which logs in, takes the
 * pushes of its business id only, and acks them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkPushTest {
    /**
     * One generator both builds the frames sent to the client and parses the frames it sends back,
     * so the two sides agree on format.
     */
    private static final PikePackageGenerator FRAMES = new PikePackageGenerator(false);

    @Test
    public void pushReachesTheCallbackOfItsCommandOnly() throws Exception {
        // Backlog 1 on the loopback address; the same socket later accepts the reconnection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("horai.push.address", "127.0.0.1:" + server.getLocalPort());
            NVGlobal.init(RuntimeEnvironment.getApplication(), 154, 0, "test", () -> "uuid-1");
            final List<String> received = new ArrayList<>();
            final List<Boolean> onMain = new ArrayList<>();
            // init comes before registerPush, the same order SendLoganPushTest follows through
            // initSharkPush.
            SharkPush.init();
            SharkPush.registerPush("sendLogan", false, true, new SharkPushRequest.PushCallback() {
                @Override
                public void onReceive(String cmd, byte[] data) {
                    received.add(cmd + ":" + new String(data, StandardCharsets.UTF_8));
                    // Records whether delivery happened on the main looper; it is checked after
                    // the received list.
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }

                @Override
                public void onError(String cmd, int errCode, String errMsg) {
                    // Errors go into the same list, so an unexpected error makes the size or
                    // content assertions fail.
                    received.add("error " + cmd);
                }
            });
            // The request waits for Pike's init, as in the app.
            PikeGlobal.init(RuntimeEnvironment.getApplication(), 154, () -> "uuid-1");

            try (Socket link = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
                // The first line the client writes must be its login frame.
                Packet login = FRAMES.parseSendPacketFromBuffer(in.readLine().getBytes());
                assertEquals(Packet.CMD_LOGIN_SEND, login.command);
                LoginSendBean bean = GsonUtils.fromJson(login.data, LoginSendBean.class);
                // The login names the registered business id, and its alias is the uuid supplied
                // to NVGlobal and PikeGlobal.
                assertEquals("sendLogan", bean.bizId);
                assertEquals("uuid-1", bean.alias);
                OutputStream out = link.getOutputStream();
                // The push for "other" goes first. If the client acked it or passed it on, the
                // next frame would carry "m-other", or received would hold two entries.
                push(out, "other", "x");
                push(out, "sendLogan", "{\"logTime\":\"2026-12-17\"}");
                out.flush();
                // Only one frame is read after the pushes, and it must be the ack for
                // "m-sendLogan".
                Packet ack = FRAMES.parseSendPacketFromBuffer(in.readLine().getBytes());
                assertEquals(Packet.CMD_MESSAGE_DOWN_SEND, ack.command);
                assertEquals("m-sendLogan", GsonUtils.fromJson(ack.data, MessageDownSendBean.class).messageId);

                // Five-second deadline for the callback.
                long end = System.currentTimeMillis() + 5000;
                while (received.isEmpty() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                // One more idle after the loop lets any second delivery that was queued run before
                // the count is checked.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one delivery: the "other" push never reached the callback.
            assertEquals(1, received.size());
            assertEquals("sendLogan:{\"logTime\":\"2026-12-17\"}", received.get(0));
            assertTrue(onMain.get(0));

            // The network comes back: the link that is down is tried again at once, not after 5 s.
            Thread.sleep(500);
            // The link was closed when the inner try ended. Calling onReceive directly with
            // CONNECTIVITY_ACTION stands for the network coming back.
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (registered.broadcastReceiver instanceof NetworkChangeReceiver) {
                    registered.broadcastReceiver.onReceive(registered.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
            // Runs whatever the receiver posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // With a 2-second timeout, accept throws SocketTimeoutException and fails the test if
            // the client does not reconnect in time.
            server.setSoTimeout(2000);
            server.accept().close();
        }
    }

    /**
     * Builds one framed push; the message id is "m-" plus the business id, so an ack shows which
     * push it answers.
     */
    private static void push(OutputStream out, String bzId, String message) throws IOException {
        MessageDownReplyBean bean = new MessageDownReplyBean();
        bean.bizId = bzId;
        bean.messageId = "m-" + bzId;
        bean.message = message.getBytes(StandardCharsets.UTF_8);
        out.write(FRAMES.generateSendPacket("0", bean).buffer);
        out.write('\n');
    }
}
