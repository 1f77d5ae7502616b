/*
 * Builds each of three small activities with Robolectric and, where there is one, clicks a single
 * button. It idles the main looper so the click's work runs, then reads back the finishing state,
 * result code and extras the activity set.
 */
package com.dianping.horaitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.horaitv.MediaOptionActivity;
import com.dianping.horaitv.MediaSelectActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.TestActivity;
import com.dianping.horaitv.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The small media screens open and return what their code returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MediaScreensTest {

    @Test
    public void selectReturnsTheChosenType() {
        MediaSelectActivity select = Robolectric.buildActivity(MediaSelectActivity.class).setup().get();
        // The image choice finishes the activity with RESULT_OK and type 2; a missing extra would
        // read as the default 0.
        select.findViewById(R.id.chooseImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void optionNamesImagesAndReturnsItsChoiceWithTheMedia() {
        // The MediaInfo travels in the intent as a Serializable extra, and the same media comes
        // back in the result, matched by its path.
        MediaInfo media = new MediaInfo(2, "a.png", "/x/a.png");
        Intent intent = new Intent().putExtra("media", media).putExtra("type", 2);
        MediaOptionActivity option = Robolectric.buildActivity(MediaOptionActivity.class, intent).setup().get();
        // With type 2 the stop label shows the wording used for images.
        assertEquals("停止展示", ((TextView) option.findViewById(R.id.stopPlayTv)).getText().toString());
        option.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(option).getResultIntent();
        // The delete button answers with opt 6 together with the media it was given.
        assertEquals(6, result.getIntExtra("opt", 0));
        assertEquals("/x/a.png", ((MediaInfo) result.getSerializableExtra("media")).getPath());
    }

    @Test
    public void testScreenOpens() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Only checks that a view was placed into the content frame.
        assertNotNull(((android.view.ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0));
    }
}
