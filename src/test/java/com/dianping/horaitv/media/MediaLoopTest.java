/*
 * Shows the two media loop views in a plain AppCompatActivity with a 1920x1080 landscape screen,
 * and checks which page each shows and when it moves on. setUp makes every clip last 600 ms
 * through ShadowMediaPlayer and writes small files for two images and a video. run() advances the
 * main looper in 50 ms steps. After each step it calls surfaceCreated on each SurfaceView not seen
 * before, as a display would, since the video player waits for that surface. MediaPlayLoopView's
 * pager keeps one child view at a time. MediaLoopView is a ViewPager of fragments, and shown()
 * finds the one that is visible.
 */
package com.dianping.horaitv.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horaitv.R;
import com.dianping.horaitv.fragment.loopdish.BaseRecommandFragment;
import com.dianping.horaitv.fragment.media.ImageFragment;
import com.dianping.horaitv.fragment.media.VideoPlayFragment;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.view.ImagePlayView;
import com.dianping.horaitv.view.MediaLoopView;
import com.dianping.horaitv.view.MediaPlayLoopView;
import com.dianping.horaitv.view.VideoPlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The board's media area shows images and a video one after another, with the code's timing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MediaLoopTest {

    private AppCompatActivity activity;
    /**
     * Remembers the SurfaceViews already given a surface, so each gets surfaceCreated only once
     * even though the view tree is walked after every step.
     */
    private final Set<SurfaceView> surfaces = new HashSet<>();
    private MediaInfo imageA;
    private MediaInfo video;
    private MediaInfo imageB;

    @Before
    public void setUp() throws Exception {
        // The host's decoder: every clip lasts 600 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // The files are written in the app's files folder, so the players find real paths.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        imageA = new MediaInfo(2, "a.png", file(dir, "a.png").getAbsolutePath());
        video = new MediaInfo(1, "c.mp4", file(dir, "c.mp4").getAbsolutePath());
        imageB = new MediaInfo(2, "b.png", file(dir, "b.png").getAbsolutePath());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** NativeMainActivity and the templates: each page is shown alone, images 5 s, a video to its end, then a 500 ms blank page. */
    @Test
    public void playLoopShowsEachPageInOrderForItsTime() {
        MediaPlayLoopView loop = new MediaPlayLoopView(activity);
        activity.setContentView(loop);
        loop.update(Arrays.asList(imageA, video, imageB));
        ViewGroup pager = loop.findViewById(R.id.viewPager);

        // Each page change: the page shown and the step it came in, from the step's start to its
        // end. Threads other than the test's may move Robolectric's shared clock on within a step.
        List<View> pages = new ArrayList<>();
        // Each entry holds the uptime at the start and at the end of the 50 ms step in which a new
        // page appeared.
        List<long[]> times = new ArrayList<>();
        // 12000 ms covers one round of 5000 + 600 + 500 + 5000 = 11100 ms plus the return to the
        // first page.
        for (int t = 0; t < 12000; t += 50) {
            long start = SystemClock.uptimeMillis();
            run(50);
            // Only one child is attached at a time, so the page shown is always child 0.
            assertEquals(1, pager.getChildCount());
            if (pages.isEmpty() || pages.get(pages.size() - 1) != pager.getChildAt(0)) {
                pages.add(pager.getChildAt(0));
                times.add(new long[]{start, SystemClock.uptimeMillis()});
            }
        }
        // Five changes: image a, the video, the 500 ms blank page, image b, and image a again.
        assertEquals(5, pages.size());
        assertTrue(pages.get(0) instanceof ImagePlayView);
        assertTrue(pages.get(1) instanceof VideoPlayView);
        assertTrue(pages.get(2) instanceof ImagePlayView);
        assertTrue(pages.get(3) instanceof ImagePlayView);
        // Going round reuses the first page's view instead of creating a new one.
        assertSame(pages.get(0), pages.get(4));
        long[] shownFor = {5000, 600, 500, 5000};
        for (int i = 0; i < shownFor.length; i++) {
            // A page appearing in step [s1, e1] and the next appearing in step [s2, e2] was shown
            // for between s2 - e1 and e2 - s1 ms. For example, steps [0, 50] and [5000, 5050] give
            // 4950..5050, which holds 5000; the 20 ms slack allows for clock moves by other
            // threads.
            long shortest = times.get(i + 1)[0] - times.get(i)[1];
            long longest = times.get(i + 1)[1] - times.get(i)[0];
            assertTrue("page " + i + " shown for " + shortest + ".." + longest + " ms",
                    shortest - 20 <= shownFor[i] && shownFor[i] <= longest + 20);
        }
    }

    /** MainActivity: images move on after 5 s, a video when it ends (the default surface player too); a missing video is skipped. */
    @Test
    public void legacyLoopSkipsAMissingVideoAndMovesOnAfterAVideo() {
        // No file is written for this path, so this entry is the missing video.
        MediaInfo missing = new MediaInfo(1, "gone.mp4", new File(activity.getFilesDir(), "gone.mp4").getAbsolutePath());
        TVConfig config = new TVConfig();
        config.setMediaInfoList(new ArrayList<>(Arrays.asList(imageA, missing, video, imageB)));
        MediaLoopView loop = new MediaLoopView(activity);
        activity.setContentView(loop);
        // Collects each value handed to the callback: false while media is shown, and true when
        // the screen goes back to the big queue.
        List<Boolean> bigQueue = new ArrayList<>();
        loop.updateConfig(activity, config, bigQueue::add);
        ViewPager pager = loop.findViewById(R.id.viewPager);
        run(100);
        assertEquals(Arrays.asList(false), bigQueue);
        assertTrue(shown(pager) instanceof ImageFragment);

        // After image a's 5 s, the loop is on index 2, the existing video, so index 1 was skipped.
        run(5000);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof VideoPlayFragment);
        // The 600 ms clip ends within this second and the loop moves on to image b.
        run(1000);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof ImageFragment);
        // Image b's 5 s end the round, and the pager wraps to index 0.
        run(5000);
        assertEquals(0, pager.getCurrentItem());

        // An empty playlist hands the screen back to the big queue.
        TVConfig empty = new TVConfig();
        empty.setMediaInfoList(new ArrayList<>());
        loop.updateConfig(activity, empty, bigQueue::add);
        assertEquals(Arrays.asList(false, true), bigQueue);
        assertEquals(View.GONE, loop.getVisibility());
    }

    /** MainActivity: a QR entry of the playlist gets no page; the loop still goes round the pages that follow it. */
    @Test
    public void legacyLoopGoesRoundAPlaylistWithAQrEntry() {
        // This entry comes first in the playlist, but the pager indices below count only the three
        // media that follow it.
        MediaInfo qr = new MediaInfo(3, "qr", null, "http://127.0.0.1/qr", 0, 0, false);
        TVConfig config = new TVConfig();
        config.setMediaInfoList(new ArrayList<>(Arrays.asList(qr, imageA, video, imageB)));
        MediaLoopView loop = new MediaLoopView(activity);
        activity.setContentView(loop);
        loop.updateConfig(activity, config, bigQueue -> { });
        ViewPager pager = loop.findViewById(R.id.viewPager);

        // Image a takes 5 s, so after 5100 ms the pager is on the video at index 1. The 600 ms
        // clip then gives way to image b at 2, which after 5 s wraps to 0.
        run(5100);
        assertEquals(1, pager.getCurrentItem());
        run(1000);
        assertEquals(2, pager.getCurrentItem());
        run(5000);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Searches every fragment of the activity and returns the first media fragment whose user
     * visible hint is set, or null if none is.
     */
    private Fragment shown(ViewPager pager) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseRecommandFragment && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    /** Runs the main looper in 50 ms steps; the host display gives each new video surface to its player. */
    private void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            // Runs every main looper task due within the next 50 ms and moves the clock on by 50
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            createSurfaces(activity.getWindow().getDecorView());
        }
    }

    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // The loop goes over a copy of the callbacks, so a callback that adds or removes
            // callbacks inside surfaceCreated cannot break it.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        // Walks the whole tree depth-first, so surfaces nested inside pages and fragments are
        // found too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Writes three bytes, so the file exists and is not empty.
     */
    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }
}
