/*
 * Opens components that the app never starts itself, each through its intent under Robolectric,
 * and checks their effects. These are the queue server service answering on loopback, the debug
 * page switch writing config, the id content provider, a network broadcast receiver and a job
 * service. A subscriber for Object records every bus event, so count() can tally events by type.
 */
package com.dianping.horaitv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.debug.MapiDebugActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.cloudtv.inter.event.CloudNetworkChangeEvent;
import com.dianping.horaitv.event.OnQueueInfoReceivedEvent;
import com.dianping.horaitv.test.ClientActivity;
import com.dianping.horaitv.utils.Constants;
import com.dianping.nvnetwork.tnold.secure.MD5;
import com.dianping.util.Log;
import com.dianping.znct.holy.dckeepalive.job.JobBuilder;
import com.dianping.znct.holy.dckeepalive.job.JobSchedulerService;
import com.meituan.android.common.unionid.oneid.cache.OneIdProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Components nothing in the app starts, each opened by its intent as Android would. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedComponentsTest {
    /**
     * Reads the same system property the queue server uses for its port, defaulting to 30000, once
     * when the class loads.
     */
    private static final int PORT = Integer.getInteger("horai.queueserver.port", 30000);
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Subscribing to Object receives every event type posted while this instance is registered.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * Uses isInstance, so events of subclasses are counted as well.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (Object event : events) {
            n += type.isInstance(event) ? 1 : 0;
        }
        return n;
    }

    /** One exchange with the legacy server: the message, the end marker, then the whole reply. */
    private static JSONObject exchange(String message) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
            OutputStream out = socket.getOutputStream();
            out.write((message + "\n[connection_end]\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        }
    }

    /**
     * Like the helper in SocketServerTaskTest but with no extra fields: code, unionid, time and
     * md5 over the prefix followed by those three values.
     */
    private static String signed(int code, String unionid, long time) {
        String md5 = MD5.getMD5("YOUR_SIGN_KEY" + code + unionid + time);
        return "{\"code\":" + code + ",\"unionid\":\"" + unionid + "\",\"time\":" + time + ",\"md5\":\"" + md5 + "\"}";
    }

    /**
     * Asks the application to start the service, then creates it directly with startCommand(0, 1).
     * It polls up to about 5 s for the alive flag and then allows 200 ms more before returning.
     */
    private static ServiceController<QueueServerService> startServer() throws Exception {
        QueueServerService.startQueueService(RuntimeEnvironment.getApplication());
        ServiceController<QueueServerService> server = Robolectric.buildService(QueueServerService.class).create().startCommand(0, 1);
        for (int i = 0; i < 50 && !QueueServerService.isAlive(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        return server;
    }

    @Test
    public void clientSendButtonIsAnsweredByQueueServer() throws Exception {
        ServiceController<QueueServerService> server = startServer();
        try {
            ClientActivity client = Robolectric.buildActivity(ClientActivity.class).setup().get();
            TextView result = client.findViewById(R.id.result);
            for (int button : new int[] {R.id.send_1001, R.id.send_2001_unionid_2}) {
                // Clearing the result first means the loop waits for the reply to this button
                // rather than the previous one.
                result.setText("");
                client.findViewById(button).performClick();
                // The reply reaches the TextView through the main looper, so the loop idles it
                // between 100 ms sleeps, for up to about 5 s.
                for (int i = 0; i < 50 && !result.getText().toString().contains("服务端返回值："); i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The demos carry no md5, so the server refuses them as invalid (1005).
                String text = result.getText().toString();
                assertTrue(text, text.contains("服务端返回值：{\"code\":1005"));
            }

            // A signed 1001 gets the server info and reaches the bus; another table's id then gets 1004.
            EventBus.getDefault().register(this);
            try {
                JSONObject answer = exchange(signed(Constants.CODE_START_CONNECT, "table_1", 42));
                // Only checks that the reply is not the invalid-signature code; the rest of the
                // reply is not asserted.
                assertFalse(answer.toString(), answer.has("code") && answer.getInt("code") == Constants.CODE_WRONG_MD5);
                // While table_1 holds the link, a disconnect from table_2 is refused with the
                // confirm-failure code.
                assertEquals(Constants.CODE_CONNECT_FAILED_CONFIRM, exchange(signed(Constants.CODE_DISCONNECT, "table_2", 43)).getInt("code"));
                assertEquals(Constants.CODE_SUCCESS, exchange(signed(Constants.CODE_DISCONNECT, "table_1", 44)).getInt("code"));
                // Three exchanges but two events: the refused table_2 request posts none.
                assertEquals(2, count(OnQueueInfoReceivedEvent.class));
            } finally {
                EventBus.getDefault().unregister(this);
            }
        } finally {
            // Runs in finally so the port and the alive flag are freed even when an assertion
            // fails.
            QueueServerService.stopQueueService(RuntimeEnvironment.getApplication());
            server.destroy();
        }
    }

    @Test
    public void mapiDebugSwitchWritesConfig() {
        // A release build (not debuggable) closes the page at once.
        assertEquals(Integer.MAX_VALUE, Log.LEVEL);
        assertTrue(Robolectric.buildActivity(MapiDebugActivity.class).setup().get().isFinishing());
        // The level a debuggable build sets.
        Log.LEVEL = android.util.Log.VERBOSE;
        // The starting value is read first, so the switch's initial state can be compared with it
        // and then flipped.
        boolean before = MapiConfig.get().isEnableForceSign();
        MapiDebugActivity activity = Robolectric.buildActivity(MapiDebugActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        Switch forceSign = activity.findViewById(R.id.sw_force_sign).findViewById(R.id.switcher);
        assertEquals(before, forceSign.isChecked());
        forceSign.setChecked(!before);
        // The config changes as soon as the switch is toggled, with no separate save step.
        assertEquals(!before, MapiConfig.get().isEnableForceSign());
        assertEquals("Force sign", ((TextView) activity.findViewById(R.id.sw_force_sign).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void oneIdProviderSavesAndAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        String pkg = context.getPackageName();
        // Before any id is saved, the query returns no cursor at all.
        assertNull(resolver.query(OneIdProvider.getUri(pkg, OneIdProvider.TYPE_QUERY_ONE_ID), null, null, null, null));
        ContentValues values = new ContentValues();
        values.put("oneid", "one-1");
        // A save reports one updated row, and the following query returns the stored value under
        // the "oneid" column.
        assertEquals(1, resolver.update(OneIdProvider.getUri(pkg, OneIdProvider.TYPE_SAVE_ONE_ID), values, null, null));
        Cursor cursor = resolver.query(OneIdProvider.getUri(pkg, OneIdProvider.TYPE_QUERY_ONE_ID), null, null, null, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("one-1", cursor.getString(cursor.getColumnIndex("oneid")));
        // Saving an empty local id changes nothing.
        assertEquals(0, resolver.update(OneIdProvider.getUri(pkg, OneIdProvider.TYPE_SAVE_LOCAL_ID), new ContentValues(), null, null));
    }

    @Test
    public void networkBroadcastAndJobReachTheirComponents() {
        EventBus.getDefault().register(this);
        try {
            // The implicit connectivity action has to reach the manifest-declared receiver, whose
            // event is posted once the main looper idles.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, count(CloudNetworkChangeEvent.class));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        final int[] works = {0};
        // The static listener counts how many times the job's work runs, using a one-element array
        // so the lambda can change it.
        JobBuilder.listener = () -> works[0]++;
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        // onStartJob runs the work once and returns false; onStopJob then clears the static
        // listener.
        assertFalse(job.onStartJob(null));
        assertEquals(1, works[0]);
        job.onStopJob(null);
        assertNull(JobBuilder.listener);
    }
}
