package com.dianping.sharkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.nvnetwork.NVGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A push from the push server reaches the callback registered for its command, on the main
 * thread, as BaseApplication registers "sendLogan".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkPushTest {

    @Test
    public void pushReachesTheCallbackOfItsCommandOnly() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("horai.sharkpush.port", String.valueOf(server.getLocalPort()));
            NVGlobal.init(RuntimeEnvironment.getApplication(), 154, 0, "test", () -> "uuid-1");
            final List<String> received = new ArrayList<>();
            final List<Boolean> onMain = new ArrayList<>();
            SharkPush.registerPush("sendLogan", false, true, new SharkPushRequest.PushCallback() {
                @Override
                public void onReceive(String cmd, byte[] data) {
                    received.add(cmd + ":" + new String(data, StandardCharsets.UTF_8));
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }

                @Override
                public void onError(String cmd, int errCode, String errMsg) {
                    received.add("error " + cmd);
                }
            });
            SharkPush.init();

            try (Socket link = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
                assertEquals("REGISTER sendLogan", in.readLine());
                OutputStream out = link.getOutputStream();
                out.write(("PUSH other " + b64("x") + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(("PUSH sendLogan " + b64("{\"logTime\":\"2026-12-17\"}") + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();

                long end = System.currentTimeMillis() + 5000;
                while (received.isEmpty() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, received.size());
            assertEquals("sendLogan:{\"logTime\":\"2026-12-17\"}", received.get(0));
            assertTrue(onMain.get(0));
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
