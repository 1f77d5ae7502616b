/*
 * Checks how the app starts and which board the launcher picks, with TvApplication,
 * TVConfigManager and SpUtil state that persists across tests. setUp clears any stored template; a
 * test wanting the Flutter board stores one and reloads it before building FlutterMainActivity.
 * Depending on stored config and the ban-Flutter flag, the launcher shows a board or starts
 * another activity and finishes. Further tests cover the native board's connection guide,
 * trim-memory events through EventBus, and the Flutter channel with its platform view factories.
 */
package com.dianping.horaitv.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horaitv.FlutterMainActivity;
import com.dianping.horaitv.MainActivity;
import com.dianping.horaitv.NativeMainActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.event.TrimMemoryEvent;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.model.TVTemplateInfo;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.view.NoConnectionView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterView;

/** The start and launcher decision, memory trim, and the Flutter channel with its platform views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartTest {
    private TvApplication app;

    @Before
    public void setUp() {
        app = (TvApplication) RuntimeEnvironment.getApplication();
        // Storing null and reloading makes the manager drop any template a previous test left.
        SpUtil.putObject(app, "tvTemplateInfo", null);
        TVConfigManager.getInstance().loadTemplateFromFile();
    }

    @Test
    public void appStartsAndLauncherShowsTheFlutterBoardWithItsChannel() {
        // On start the application registers itself as the instance and opens its database
        // session.
        assertSame(app, TvApplication.instance());
        assertNotNull(TvApplication.getDaoSession());
        TVTemplateInfo template = new TVTemplateInfo();
        template.setTemplateId(7);
        template.setId(7);
        template.setData("{\"tip\":\"hello\"}");
        // The template must be stored and reloaded before the activity is built, since the
        // launcher decides during setup.
        SpUtil.putObject(app, "tvTemplateInfo", template);
        TVConfigManager.getInstance().loadTemplateFromFile();

        FlutterMainActivity activity = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        FlutterView flutterView = find(activity.findViewById(R.id.contentView), FlutterView.class);
        assertNotNull(flutterView);
        // Two seconds of looper time let the posted channel calls go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first call turns debug off; the second builds template 7, whose id appears in the
        // JSON arguments.
        List<MethodCall> calls = flutterView.getFlutterNativeView().getReceivedCalls();
        assertEquals("setDebug", calls.get(0).method);
        assertEquals(false, calls.get(0).arguments);
        assertEquals("buildTemplate", calls.get(1).method);
        assertTrue(String.valueOf(calls.get(1).arguments).contains("\"templateId\":7"));

        PlatformViewRegistry registry = flutterView.getFlutterNativeView().getPlatformViewRegistry();
        // Each of the six platform view types needs a factory, and QueueView's must build a view
        // from its JSON params.
        for (String type : new String[]{"QueueView", "LivePreview", "MediaImageView", "MediaLoopView", "MediaVideoView", "QrCode"}) {
            assertNotNull(type, registry.getFactory(type));
        }
        View queueView = registry.getFactory("QueueView").create(activity, 1, "{\"type\":1}").getView();
        assertNotNull(queueView);
    }

    @Test
    public void withoutTemplateLauncherShowsTheNativeBoard() {
        // With no template the activity stays open and draws the native board: no FlutterView, and
        // the setting button shows.
        FlutterMainActivity activity = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(null, find(activity.findViewById(R.id.contentView), FlutterView.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingButton).getVisibility());
    }

    @Test
    public void legacyConfigWithShopGoesToMainActivity() {
        // A stored tvConfig, keyed by connect type, that has shop info sends the launcher to
        // MainActivity, and it finishes.
        SpUtil.putString(app, "tvConfig" + new TVConfig().getConnectType(), "{\"shopInfo\":{\"shopName\":\"Shop\"}}");
        FlutterMainActivity activity = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannedFlutterGoesToNativeMainActivity() {
        // The flag is reset at the end because the singleton survives into later tests.
        TVConfigManager.getInstance().setBanFlutter(true);
        FlutterMainActivity activity = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeMainActivity.class.getName(), next.getComponent().getClassName());
        TVConfigManager.getInstance().setBanFlutter(false);
    }

    /** The native board without a POS shows the connection guide, and a media update keeps it. */
    @Test
    public void nativeBoardKeepsTheConnectionGuideOnAMediaUpdate() {
        NativeMainActivity activity = Robolectric.buildActivity(NativeMainActivity.class).setup().get();
        ViewGroup queueArea = activity.findViewById(R.id.queueView);
        // With no POS connected the queue area holds NoConnectionView, and onUpdateMedia must not
        // replace it.
        assertTrue(queueArea.getChildAt(0) instanceof NoConnectionView);
        activity.onUpdateMedia();
        assertTrue(String.valueOf(queueArea.getChildAt(0)), queueArea.getChildAt(0) instanceof NoConnectionView);
    }

    @Test
    public void trimMemoryReachesTheLauncher() {
        FlutterMainActivity activity = Robolectric.buildActivity(FlutterMainActivity.class).setup().get();
        // The launcher registers itself with EventBus during setup.
        assertTrue(EventBus.getDefault().isRegistered(activity));
        TrimListener listener = new TrimListener();
        EventBus.getDefault().register(listener);
        // One TrimMemoryEvent with the given level must arrive; the listener is unregistered
        // before the checks so later posts can't add to it.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.levels.size());
        assertEquals(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, (int) listener.levels.get(0));
    }

    /**
     * Records each event's level; public and static so EventBus can create no outer instance and
     * call onTrim directly.
     */
    public static class TrimListener {
        final List<Integer> levels = new ArrayList<>();

        @Subscribe
        public void onTrim(TrimMemoryEvent event) {
            levels.add(event.getLevel());
        }
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
