/*
 * Checks end to end that a "sendLogan" push makes the application upload the current day's log. A
 * loopback HTTP server records each upload, and a loopback socket plays the push server; system
 * properties point the app at both before its push code starts. The test writes a log line, starts
 * TvApplication's push setup, sends one framed push naming today's date, then pumps the main
 * looper until an upload arrives or ten seconds pass. Finally it checks that the upload holds both
 * the log line and today's date.
 */
package com.dianping.sharkpush;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.dianping.horaitv.TvApplication;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.packet.MessageDownReplyBean;
import com.dianping.sdk.pike.service.PikePackageGenerator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The "sendLogan" push that BaseApplication (TvApplication) registers uploads the day's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendLoganPushTest {

    @Test
    public void sendLoganPushUploadsTheLogOfTheDay() throws Exception {
        // The handler runs on the HTTP server's thread while the test thread polls, so the result
        // goes through an AtomicReference; null means nothing has been uploaded yet.
        final AtomicReference<String> upload = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back when building the upload
        // URL.
        HttpServer logServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        logServer.createContext("/logan/upload", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Query and body are joined into one string so a single value can be searched for both
            // the date parameter and the log text.
            upload.set(ex.getRequestURI().getQuery() + "\n" + new String(body, StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        logServer.start();
        // A backlog of 1 suffices because the app opens one connection; try-with-resources closes
        // the listener when the push exchange ends.
        try (ServerSocket push = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Both properties are set before the app's push code starts, so its connection lands
            // on this socket and its upload on the server above.
            System.setProperty("horai.push.address", "127.0.0.1:" + push.getLocalPort());
            System.setProperty("horai.log.upload.url", "http://127.0.0.1:" + logServer.getAddress().getPort() + "/logan/upload");
            NVGlobal.init(RuntimeEnvironment.getApplication(), 154, 0, "test", () -> "uuid-1");
            // The push asks for this day's log, in the same yyyy-MM-dd form that the final
            // assertion expects as the date query parameter.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // Written before the push, so the day's log that gets uploaded must already contain
            // this line.
            Logan.w("board line before the push", 2);

            // The application is built by hand, so it has no base context until attachBaseContext
            // is called reflectively; ContextWrapper calls on it would fail without one.
            TvApplication app = new TvApplication();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, RuntimeEnvironment.getApplication());
            TvApplication.instance = app;
            // Push registration comes before PikeGlobal.init, the same order SharkPushTest uses,
            // where the request waits for Pike's init.
            app.initSharkPush();
            PikeGlobal.init(app, 154, () -> "uuid-1");

            // Blocks until the app's push client connects to the listening socket.
            try (Socket link = push.accept()) {
                MessageDownReplyBean bean = new MessageDownReplyBean();
                bean.bizId = "sendLogan";
                bean.messageId = "1";
                bean.message = ("{\"logTime\":\"" + today + "\"}").getBytes(StandardCharsets.UTF_8);
                OutputStream out = link.getOutputStream();
                // Each frame ends with a newline, because the client reads line-delimited frames,
                // as SharkPushTest's readLine shows.
                out.write(new PikePackageGenerator(false).generateSendPacket("0", bean).buffer);
                out.write('\n');
                out.flush();
                // Ten-second deadline for the upload to appear.
                long end = System.currentTimeMillis() + 10000;
                while (upload.get() == null && System.currentTimeMillis() < end) {
                    // Idling the main looper runs work the client posts to the main thread; the
                    // sleep gives background threads time to send the upload.
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            }
        } finally {
            // stop(0) shuts the server down at once, even if the test failed.
            logServer.stop(0);
        }
        assertNotNull("no upload", upload.get());
        assertTrue(upload.get(), upload.get().contains("board line before the push"));
        // Confirms the upload named the date in its query; the date is computed again, so a run
        // that crosses midnight would see a different day.
        assertTrue(upload.get(), upload.get().contains("date=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
    }
}
