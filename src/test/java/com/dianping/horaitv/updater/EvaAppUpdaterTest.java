/*
 * Runs EvaAppUpdater against a local HttpServer that answers a version check and serves a 300 KiB
 * package. setUp attaches a TvApplication to Robolectric's application by reflection and publishes
 * it as TvApplication.instance. It then starts the server on a free loopback port and points the
 * horai.update.url system property at it. Each test sets offeredVersion, and whether the package
 * is served, before calling update. The answers list records what UpdateCallBack reports, and
 * await polls the main looper until a dialog or toast appears.
 */
package com.dianping.horaitv.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.utils.Environment;
import com.dianping.horaitv.view.updater.EvaAppUpdater;
import com.dianping.horaitv.view.updater.UpdateCallBack;
import com.dianping.horaitv.view.updater.UpdateDialog;
import com.dianping.horaitv.view.updater.UpdateProgressDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Update: EvaAppUpdater asks the update server (an HttpServer here, in the form of
 * stubs/peers/UpdateStandIn) and UpdateCallBack/UpdateView show what follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvaAppUpdaterTest {
    private HttpServer server;
    /**
     * The version the check offers, compared with the versionCode the client sends in its query.
     */
    private int offeredVersion;
    /**
     * When false, the download path answers 404.
     */
    private boolean packageServed = true;
    /**
     * 300 * 1024 = 307200 bytes, and 307200 / 1048576 ≈ 0.29, which is the "0.29M" the progress
     * dialog is expected to show.
     */
    private final byte[] apk = new byte[300 * 1024];
    /**
     * Each boolean the callback reports, in order; index 0 is the first answer.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TvApplication app = new TvApplication();
        // attachBaseContext is protected, so it is called by reflection to give the new
        // TvApplication Robolectric's application as its base context.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        TvApplication.instance = app;

        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update/check", exchange -> {
            // replaceAll keeps only the digits after versionCode= in the query. isUpdated is true
            // only when the offered version is strictly greater, e.g. 6 against a sent 5 gives
            // true, and 5 against 5 gives false.
            String json = "{\"isUpdated\":" + (offeredVersion > Integer.parseInt(
                    exchange.getRequestURI().getQuery().replaceAll(".*versionCode=(\\d+).*", "$1")))
                    + ",\"versioncode\":" + offeredVersion + ",\"versionname\":\"9.9.9\",\"forceupdate\":0"
                    + ",\"appurl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/update/download/app.apk\"}";
            send(exchange, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/update/download/", exchange -> {
            if (packageServed) {
                send(exchange, apk);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("horai.update.url", "http://127.0.0.1:" + server.getAddress().getPort());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A plain Activity is enough to host the dialogs and toasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server and frees its port at once.
        server.stop(0);
    }

    @Test
    public void newerVersionLeadsThroughDialogAndDownloadToTheSignatureCheck() throws Exception {
        // One above the running versionCode, so the check reports an update.
        offeredVersion = Environment.versionCode() + 1;
        EvaAppUpdater.update(activity, new UpdateCallBack(activity, answers::add));
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.update) + "9.9.9",
                ((TextView) dialog.findViewById(R.id.title_update)).getText().toString());
        // The callback's first answer is true once a newer version is found.
        assertEquals(true, answers.get(0));

        dialog.findViewById(R.id.btn_ok).performClick();
        // The package is no app signed with the key Const.MD5 names, so it is refused.
        await(() -> activity.getString(R.string.notapkfile).equals(ShadowToast.getTextOfLatestToast()));
        Dialog progress = null;
        // Only the first UpdateProgressDialog among the shown dialogs is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof UpdateProgressDialog && progress == null) {
                progress = shown;
            }
        }
        // The progress dialog reached the full 307200 bytes: 100%, and 0.29M of 0.29M.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.percent_count)).getText().toString());
        assertEquals("0.29M/0.29M", ((TextView) progress.findViewById(R.id.percent_data)).getText().toString());
    }

    @Test
    public void failedDownloadIsShown() throws Exception {
        offeredVersion = Environment.versionCode() + 1;
        // The check still offers a newer version; only the download fails.
        packageServed = false;
        EvaAppUpdater.update(activity, new UpdateCallBack(activity, answers::add));
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> activity.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void equalVersionShowsNoDialog() throws Exception {
        // With an equal version isUpdated is false, so the callback answers false and no dialog
        // appears.
        offeredVersion = Environment.versionCode();
        EvaAppUpdater.update(activity, new UpdateCallBack(activity, answers::add));
        await(() -> !answers.isEmpty());

        assertEquals(false, answers.get(0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sends status 200 with the exact body length, then writes the body; closing its stream ends
     * the exchange.
     */
    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Up to 250 rounds of idle followed by a 20 ms sleep, about 5 s in all. The condition is
     * checked right after each idle, so main-thread work posted by other threads has run before it
     * is read.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
