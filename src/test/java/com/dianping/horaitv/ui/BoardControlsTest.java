/*
 * Drives MainActivity under Robolectric on a 1920x1080 landscape screen, granting its permissions
 * before the activity is built. The first test clicks views found by id and idles the main looper
 * so that posted work runs before each check. It reads the results back from TextSizeUtil's static
 * size, SpUtil's saved flags, the latest toast and the next started activity. The second test
 * registers its own config listener, destroys the board and pushes a template update. It then
 * checks that the listener heard the update and that the destroyed board started nothing.
 */
package com.dianping.horaitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dianping.horaitv.MainActivity;
import com.dianping.horaitv.PlayListActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.impl.OnConfigUpdateListener;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.TextSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Once its permissions are allowed, MainActivity's version tap shows the board controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BoardControlsTest {

    @Test
    public void versionTapShowsTheControlsThatChangeTheBoard() {
        // The grant is made before setup(), so the activity is created with all three permissions
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
        MainActivity board = Robolectric.buildActivity(MainActivity.class).setup().get();
        View plus = board.findViewById(R.id.loopPlayBtn);
        TextView blur = board.findViewById(R.id.closeBlurBtn);
        TextView player = board.findViewById(R.id.changePlayer);

        // rightTv toggles the controls: this first click shows them, and the second click further
        // down hides them again.
        board.findViewById(R.id.rightTv).performClick();
        assertEquals(View.VISIBLE, plus.getVisibility());

        // TextSizeUtil.textSize is static, so it is read first and each step is checked relative
        // to it. The plus button adds 0.1 and stop returns to the start, e.g. 1.0 to 1.1 and back
        // to 1.0.
        float size = TextSizeUtil.textSize;
        plus.performClick();
        // Idling runs whatever the click posted to the main thread before the size is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size + 0.1f, TextSizeUtil.textSize, 0.001f);
        board.findViewById(R.id.stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, TextSizeUtil.textSize, 0.001f);

        // The saved blur flag is read with a default of true. One click stores false under
        // enableBlur and relabels the button with the text that offers to turn it back on.
        blur.performClick();
        assertEquals("打开背景虚化", blur.getText().toString());
        assertFalse(SpUtil.getBoolean(board, "enableBlur", true));

        // The player toggle stores texturePlayer as true, relabels the button with the other
        // engine and shows a toast about the switch.
        player.performClick();
        assertEquals("切换surfaceView播放引擎", player.getText().toString());
        assertTrue(SpUtil.getBoolean(board, "texturePlayer", false));
        assertEquals("播放引擎已切换，重启APP或重新开始播放生效", ShadowToast.getTextOfLatestToast());

        board.findViewById(R.id.rightTv).performClick();
        assertEquals(View.GONE, plus.getVisibility());
        // leftTv leads to PlayListActivity; Robolectric records the start instead of running it.
        board.findViewById(R.id.leftTv).performClick();
        assertEquals(PlayListActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedBoardOpensNoOtherBoardOnATemplateUpdate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array lets the anonymous listener count the updates while the local
        // variable stays effectively final.
        int[] updates = new int[1];
        TVConfigManager.getInstance().registerListener("test", new OnConfigUpdateListener() {
            @Override public void onUpdateConfig() { }
            @Override public void onUpdateMedia() { }
            @Override public void onUpdateTemplate() { updates[0]++; }
        });
        // The board is destroyed before the update, so an activity it started afterwards would
        // show up in getNextStartedActivity below.
        controller.pause().stop().destroy();

        // The loop idles the main looper and sleeps 20 ms, up to 250 times (about 5 s), until the
        // listener has counted the update.
        TVConfigManager.getInstance().updateTvTemplateInfo("{\"id\":9,\"templateId\":10003}");
        for (int i = 0; i < 250 && updates[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The test's own listener still hears exactly one update after the board is gone.
        assertEquals(1, updates[0]);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
