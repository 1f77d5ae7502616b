/*
 * Drives the launcher board through the TV's LAN server. Each test builds FlutterMainActivity,
 * opens a loopback POS socket with LanPairingTest's helpers and sends frames. It then runs the
 * main looper until the board's visible texts, or the activity it starts, show the effect. send
 * encodes a JSON body into one frame, await polls the screen until a text appears, and texts walks
 * the view tree to collect what is visible.
 */
package com.dianping.horai.locallan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.locallan.connect.EncodeUtil;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horaitv.FlutterMainActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.fragment.NativeTemplateLayoutVertical;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** POS messages, as LocalConnectManager hands them on, change the board that the launcher shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BoardMessagesTest {

    @Test
    public void shopAndQueueShowOnTheBoard() throws Exception {
        // setup() takes the activity through create, start and resume, so the board is on screen
        // before any message arrives.
        ActivityController<FlutterMainActivity> board = Robolectric.buildActivity(FlutterMainActivity.class).setup();
        try (Socket pos = LanPairingTest.connect()) {
            // The heartbeat makes this socket a POS for the server, which then answers with its
            // own frames, the TV's device info among them.
            LanPairingTest.heartbeat(pos);
            // readFrame stores each frame's code in code[0], so the loop drops frames, such as the
            // code-1 heartbeat reply, until the TV's CODE_CONNECT_SUCCESS arrives.
            int[] code = new int[1];
            while (code[0] != MessageCode.CODE_CONNECT_SUCCESS) {
                LanPairingTest.readFrame(pos, code);
            }
            // The shop goes before the queue list; both bodies are plain JSON that send encodes.
            send(pos, MessageCode.CODE_CONNECT_SUCCESS, "{\"shopId\":\"7\",\"shopName\":\"Shop7\"}");
            // Two table types, each with its current queue number; both A003 and B002 are expected
            // on the board.
            send(pos, MessageCode.CODE_QUEUE_LIST_INFO, "[{\"tableTypeName\":\"Small\",\"tableType\":1,\"peopleCountRange\":\"1-2\",\"queueNum\":\"A003\",\"waitCount\":\"2\"},"
                    + "{\"tableTypeName\":\"Big\",\"tableType\":2,\"peopleCountRange\":\"3-4\",\"queueNum\":\"B002\",\"waitCount\":\"1\"}]");
            // await returns once A003 shows, so B002 is checked against the same snapshot, which
            // is also the failure message.
            String texts = await(board.get(), "A003");
            assertTrue(texts, texts.contains("B002"));
        }
    }

    /** A 3007 template restarts the board, which then draws the native template it names. */
    @Test
    public void templateMessageSwitchesTheBoard() throws Exception {
        FlutterMainActivity board = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        try (Socket pos = LanPairingTest.connect()) {
            // The data field is itself a JSON string, hence the doubled escaping; its tip Welcome
            // is what the new board must draw.
            send(pos, MessageCode.CODE_CONFIG_TV_TEMPLATE, "{\"id\":5,\"templateId\":10003,\"type\":0,\"data\":\"{\\\"tip\\\":\\\"Welcome\\\"}\"}");
            Intent next = null;
            // Up to 100 rounds of 20 ms real sleep plus 100 ms of looper time wait for the restart
            // intent, which must name a component.
            for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(board).getNextStartedActivity();
            }
            assertTrue(board.isFinishing());
            // The captured intent is replayed into a fresh activity, as the system would relaunch
            // the board.
            FlutterMainActivity switched = Robolectric.buildActivity(FlutterMainActivity.class, next).setup().get();
            ViewGroup content = switched.findViewById(R.id.contentView);
            // The first child of the content view must be the native vertical template rather than
            // a Flutter view.
            assertTrue(content.getChildAt(0) instanceof NativeTemplateLayoutVertical);
            await(switched, "Welcome");
        }
    }

    static void send(Socket pos, int code, String json) throws Exception {
        // Only the body is encoded with the app key; the code stays in the plain frame header.
        LanPairingTest.writeFrame(pos, code, EncodeUtil.encode(json, "YOUR_APP_KEY"));
    }

    /** Runs the main looper until the screen shows the text; returns the screen's texts. */
    public static String await(Activity activity, String text) throws Exception {
        // texts starts empty so the loop runs at least once. Each round sleeps 20 ms so server
        // threads can post, then advances the looper 100 ms: about 2 s real and 10 s looper time
        // before the assertion fails with the texts seen.
        String texts = "";
        for (int i = 0; i < 100 && !texts.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts = String.join(" | ", texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        }
        System.out.println("[board] " + texts);
        assertTrue(texts, texts.contains(text));
        return texts;
    }

    /**
     * Depth-first walk in layout order. A view that is not VISIBLE hides its whole subtree, and
     * empty TextViews are skipped, so only text a user could see is collected.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
