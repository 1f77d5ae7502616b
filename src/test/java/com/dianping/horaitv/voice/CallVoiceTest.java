/*
 * Exercises HoraiCallManager's call voice under Robolectric with two custom shadows.
 * RecordingSoundPool names each loaded asset by a hash of its bytes and records every play, and
 * SpeedMediaPlayer supplies playback params. setUp resets the manager singleton by reflection,
 * installs a TvApplication and gives every MediaPlayer source 300 ms. It also registers a callback
 * that records play ends and waits until every video_res asset is loaded. Tests pass call strings
 * to playVoice, advance time with play, and compare the played ids with those sounds() looks up by
 * asset name. Some tests first serve and install a voice package over a local HttpServer, and one
 * builds a MediaPlayLoopView to reach its MediaPlayer through fields.
 */
package com.dianping.horaitv.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.GsonUtil;
import com.dianping.horaitv.utils.callplayer.CustomVoiceInfo;
import com.dianping.horaitv.utils.callplayer.HoraiCallManager;
import com.dianping.horaitv.utils.callplayer.PlayErrorInfo;
import com.dianping.horaitv.utils.callplayer.QueueVoiceUtils;
import com.dianping.horaitv.utils.callplayer.VoicePlayCallback;
import com.dianping.horaitv.view.MediaPlayLoopView;
import com.dianping.horaitv.view.VideoPlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Call voice: call contents through HoraiCallManager into HoraiCallPlayerEngine, which plays
 * the assets of video_res through its SoundPool, 300 ms a sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {CallVoiceTest.RecordingSoundPool.class, CallVoiceTest.SpeedMediaPlayer.class})
public class CallVoiceTest {

    /** Numbers each loaded sound by its content, and records the sounds played. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Maps a content hash to a sound id. It is static so that sounds() can find the id of a
         * named asset whatever order the pool loaded them in.
         */
        static final Map<Integer, Integer> loaded = new ConcurrentHashMap<>();
        /**
         * Sound ids in play order, kept in a copy-on-write list so it can be added to and read
         * from different threads.
         */
        static final List<Integer> played = new CopyOnWriteArrayList<>();
        /**
         * Ids start at 1 for each pool and rise by one per load.
         */
        private final AtomicInteger ids = new AtomicInteger(1);

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) throws IOException {
            // Reads exactly length bytes starting at offset. The loop repeats reads until the
            // buffer is full or the channel returns no more.
            ByteBuffer content = ByteBuffer.allocate((int) length);
            FileChannel channel = new FileInputStream(fd).getChannel().position(offset);
            while (content.hasRemaining() && channel.read(content) > 0) {
            }
            int id = ids.getAndIncrement();
            // Two assets with identical bytes would share a key, and the later id would replace
            // the earlier one.
            loaded.put(Arrays.hashCode(content.array()), id);
            return id;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
            played.add(soundId);
            // Every play returns the nonzero stream id 1.
            return 1;
        }
    }

    /** A MediaPlayer with the playback params that HoraiMediaPlayer sets its speed through. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // A new PlaybackParams on each call, while setPlaybackParams keeps nothing, so speed
            // changes have no effect under this shadow.
            return new PlaybackParams();
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
        }
    }

    // The paths passed to onPlayEnd, in arrival order.
    private final List<String> ends = new CopyOnWriteArrayList<>();
    private HoraiCallManager manager;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TvApplication app = new TvApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, context);
        TvApplication.instance = app;
        // Clearing the static instance makes getInstance below build a new manager for each test
        // instead of carrying over the last test's state.
        Field instance = HoraiCallManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RecordingSoundPool.loaded.clear();
        RecordingSoundPool.played.clear();
        // Keys each asset file descriptor by fd and offset, so different assets opened through the
        // same file give different data sources.
        DataSource.setFileDescriptorTransform((fd, offset) -> fd + "@" + offset);
        // Every source has a 300 ms duration and no preparation delay, unless a test replaces this
        // provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        manager = HoraiCallManager.getInstance();
        manager.addCallBack(new VoicePlayCallback() {
            @Override
            public void onPlayStart(String path) {
            }

            @Override
            public void onPlayEnd(String path) {
                ends.add(path);
            }

            @Override
            public void onPlayError(PlayErrorInfo errorInfo, String path) {
            }
        });
        // The loop waits up to 200 × 20 ms (4 s) until one sound per file in video_res has been
        // loaded.
        int assets = context.getAssets().list("video_res").length;
        for (int i = 0; i < 200 && RecordingSoundPool.loaded.size() < assets; i++) {
            Thread.sleep(20);
        }
        assertEquals(assets, RecordingSoundPool.loaded.size());
    }

    @Test
    public void twoCallsPlayTheirOwnSequencesOneAfterTheOther() throws Exception {
        // The call string is made of "!"-separated tokens. The expected list shows "*" playing
        // pre, "Z" playing end, and letters and digits their own sounds, so "12" is spoken digit
        // by digit.
        manager.playVoice("*!A!12!Z");
        // Only 100 ms pass before the second call, so the first call is still sounding when it
        // arrives.
        play(Duration.ofMillis(100));
        manager.playVoice("*!V!305!%!Z");
        play(Duration.ofSeconds(5));

        // "%" plays space and "305" gives 3, 0, 5. The second call's sounds begin only after the
        // first call's end.
        assertEquals(sounds("pre", "A", "1", "2", "end", "pre", "V", "3", "0", "5", "space", "end"),
                RecordingSoundPool.played);
        assertEquals(1, ends.size());
    }

    @Test
    public void callsArrivingTogetherStillPlayOneAfterTheOther() throws Exception {
        // Both calls are queued before any time passes.
        manager.playVoice("*!A!1!Z");
        manager.playVoice("*!B!2!Z");
        play(Duration.ofSeconds(5));

        assertEquals(sounds("pre", "A", "1", "end", "pre", "B", "2", "end"), RecordingSoundPool.played);
        assertEquals(1, ends.size());
    }

    @Test
    public void unknownTokenIsSkipped() throws Exception {
        // X has no sound of its own and is dropped, while 7 and the framing sounds still play.
        manager.playVoice("*!X!7!Z");
        play(Duration.ofSeconds(3));

        assertEquals(sounds("pre", "7", "end"), RecordingSoundPool.played);
        assertEquals(1, ends.size());
    }

    @Test
    public void stopEndsTheCallMidway() throws Exception {
        manager.playVoice("*!B!123456!Z");
        // At 300 ms a sound, pre starts at 0, B at 300 and 1 at 600, so 700 ms ends inside 1.
        // stopVoice then cuts the rest: 2 to 6 and end never play.
        play(Duration.ofMillis(700));
        manager.stopVoice();
        play(Duration.ofSeconds(5));

        assertEquals(sounds("pre", "B", "1"), RecordingSoundPool.played);
        // The stopped call still reports one end.
        assertEquals(1, ends.size());
    }

    @Test
    public void downloadedVoicePackageVoicesItsTokens() throws Exception {
        List<DataSource> sources = new CopyOnWriteArrayList<>();
        // Records every source handed to a MediaPlayer, so the test can see which downloaded files
        // were used.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        File dir = downloadVoicePackage();
        manager.playVoice("*!A!1!Z");
        play(Duration.ofSeconds(3));

        // With package 7 active, A and Z come from downloaded files through MediaPlayer, so only
        // pre and 1 go through the SoundPool.
        assertEquals(sounds("pre", "1"), RecordingSoundPool.played);
        assertTrue(sources.contains(DataSource.toDataSource(new File(dir, "A$a.mp3").getAbsolutePath())));
        assertTrue(sources.contains(DataSource.toDataSource(new File(dir, "Z$call.mp3").getAbsolutePath())));
        assertEquals(1, ends.size());
    }

    @Test
    public void aDownloadedVoiceThatFailsToPlayDoesNotHoldUpTheNextCall() throws Exception {
        File dir = downloadVoicePackage();
        DataSource zSource = DataSource.toDataSource(new File(dir, "Z$call.mp3").getAbsolutePath());
        // Only the package's Z file fails, 100 ms into its playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(300, 0);
            if (source.equals(zSource)) {
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        // Z comes from the download in both calls, so only pre and the digit reach the pool. The
        // two ends show that the first call finished despite the error and the second one still
        // played.
        manager.playVoice("*!1!Z");
        play(Duration.ofSeconds(2));
        manager.playVoice("*!7!Z");
        play(Duration.ofSeconds(2));

        assertEquals(sounds("pre", "1", "pre", "7"), RecordingSoundPool.played);
        assertEquals(2, ends.size());
    }

    @Test
    public void theBoardsVideoIsMutedWhileACallPlays() throws Exception {
        // An empty file is enough, because the provider sets its duration to 60 s, longer than the
        // whole test runs.
        File clip = new File(context.getFilesDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource(clip.getAbsolutePath())) ? 60000 : 300, 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MediaPlayLoopView loop = new MediaPlayLoopView(activity);
        activity.setContentView(loop);
        loop.update(Arrays.asList(new MediaInfo(1, "clip.mp4", clip.getAbsolutePath())));
        play(Duration.ofMillis(200));
        SurfaceView surface = findView(activity.getWindow().getDecorView(), SurfaceView.class);
        // Robolectric creates no real surface, so each registered callback is told by hand that it
        // exists. Iterating over a copy avoids changes to the list during the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        play(Duration.ofMillis(200));
        // findPlayer searches VideoPlayView's fields up to 4 levels deep for its MediaPlayer.
        ShadowMediaPlayer video = shadowOf(findPlayer(findView(loop, VideoPlayView.class), 4));

        manager.playVoice("*!A!12!Z");
        // 300 ms into the call, the video's left volume has been set to 0.
        play(Duration.ofMillis(300));
        assertEquals(0f, video.getLeftVolume(), 0);
        play(Duration.ofMillis(4000));
        assertEquals(1, ends.size());
        // the volume comes back a second after the call (only a muted player is turned up)
        assertEquals(1f, video.getLeftVolume(), 0);
    }

    /**
     * Serves voice package 7 (its own voices for A and Z), downloads it and switches the engine to
     * it; returns the package's directory.
     */
    private File downloadVoicePackage() throws Exception {
        // A short-lived server that answers any /voice/ path with 512 bytes, so a file is complete
        // once it reaches that length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/voice/", exchange -> {
            byte[] body = new byte[512];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/";
        // tableNoVoice is a JSON string nested inside the JSON, hence the double escaping. The
        // URLs end in "1$Z$call.mp3" and "2$A$a.mp3", and the files checked below are named
        // Z$call.mp3 and A$a.mp3.
        CustomVoiceInfo info = GsonUtil.GsonToBean("{\"id\":7,\"callNoInstruct\":\"" + base + "1$Z$call.mp3\","
                + "\"tableNoVoice\":\"[{\\\"key\\\":\\\"A\\\",\\\"url\\\":\\\"" + base + "2$A$a.mp3\\\"}]\","
                + "\"tableNoVoiceStatus\":1}", CustomVoiceInfo.class);
        File dir = new File(QueueVoiceUtils.getVoiceFileDirectory(7));
        File zFile = new File(dir, "Z$call.mp3");
        File aFile = new File(dir, "A$a.mp3");

        QueueVoiceUtils.downloadVoicePackage(info.getId(), info);
        // The engine switches to package 7 right after the download call.
        manager.checkoutPackage(info.getId(), info.getTableNoVoiceStatus());
        // Waits up to 200 × 20 ms for both files to reach 512 bytes; the server is stopped whether
        // or not they did.
        for (int i = 0; i < 200 && !(zFile.length() == 512 && aFile.length() == 512); i++) {
            Thread.sleep(20);
        }
        server.stop(0);
        return dir;
    }

    // Depth-first: checks the view itself, then each child in order, and returns the first match
    // or null.
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The MediaPlayer a view's player objects hold, found through their fields. */
    private static MediaPlayer findPlayer(Object holder, int depth) throws IllegalAccessException {
        // Walks the class and its superclasses only while they belong to the app's own package, so
        // fields of framework classes are never read.
        for (Class<?> c = holder.getClass(); c != null && c.getName().startsWith("com.dianping"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(holder);
                if (value instanceof MediaPlayer) {
                    return (MediaPlayer) value;
                }
                // Recurses into field values of the app's view classes with one level less each
                // time; at depth 0 only the holder's own fields are searched.
                if (depth > 0 && value != null && value.getClass().getName().startsWith("com.dianping.horaitv.view")) {
                    MediaPlayer found = findPlayer(value, depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lets time pass in steps: the engine's call_player thread times the bundled sounds, the main
     * looper the MediaPlayer of downloaded ones.
     */
    private void play(Duration time) {
        // Time advances in 50 ms steps, so a 300 ms sound spans six steps.
        for (long step = 0; step < time.toMillis(); step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The call_player looper is looked up again at every step, and only while its thread
            // is alive.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("call_player") && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    // Gives, for each name, the id the pool assigned to video_res/name.mp3, found by hashing the
    // asset's bytes as _load did; an asset that was never loaded gives null.
    private List<Integer> sounds(String... names) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (String name : names) {
            try (InputStream in = context.getAssets().open("video_res/" + name + ".mp3")) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    content.write(buffer, 0, read);
                }
                ids.add(RecordingSoundPool.loaded.get(Arrays.hashCode(content.toByteArray())));
            }
        }
        return ids;
    }
}
