/*
 * Feeds the horai_tv_config remote config to TvApplication and checks what it writes to the SpUtil
 * prefs and to TVConfigManager's ban-Flutter flag. deliver writes the JSON under the files dir and
 * calls the private initHorn by reflection so the file is read at once. Tests that check whether a
 * value is kept seed it first.
 */
package com.dianping.horaitv.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** Remote config "horai_tv_config": the rule for this device model sets the prefs. */
@RunWith(RobolectricTestRunner.class)
public class HornConfigTest {
    private TvApplication app;

    @Before
    public void setUp() {
        app = (TvApplication) RuntimeEnvironment.getApplication();
        // TVConfigManager is a singleton that outlives each test, so the flag starts cleared.
        TVConfigManager.getInstance().setBanFlutter(false);
    }

    /** Writes the config where the Horn stand-in reads it (the app's files dir) and registers again. */
    private void deliver(String json) throws Exception {
        File dir = new File(app.getFilesDir(), "horn");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "horai_tv_config.json"))) {
            out.write(json.getBytes("UTF-8"));
        }
        // initHorn is private; calling it again reads the file just written.
        Method initHorn = TvApplication.class.getDeclaredMethod("initHorn");
        initHorn.setAccessible(true);
        initHorn.invoke(app);
    }

    @Test
    public void matchingRulesSetPlayerBackgroundAndBanFlutter() throws Exception {
        // Only the second rule names this model, and upper-cased, so matching ignores case; its
        // videoType 1 turns texturePlayer on and its viewBg is stored.
        deliver("{\"configRules\":[{\"model\":\"other\",\"videoType\":\"0\",\"viewBg\":\"#000000\"},"
                + "{\"model\":\"" + Build.MODEL.toUpperCase() + "\",\"videoType\":\"1\",\"viewBg\":\"#112233\"}],"
                + "\"banFlutterRules\":[{\"model\":\"" + Build.MODEL + "\"}],\"banFlutterShopList\":[]}");
        assertTrue(SpUtil.getBoolean(app, "texturePlayer", false));
        assertEquals("#112233", SpUtil.getString(app, "customViewBg", ""));
        assertTrue(TVConfigManager.getInstance().isBanFlutter());
    }

    @Test
    public void otherVideoTypeEmptyBackgroundAndNoBanRule() throws Exception {
        // Seeded opposite to what the config should leave, so each assertion shows either a change
        // or a kept value.
        SpUtil.putBoolean(app, "texturePlayer", true);
        SpUtil.putString(app, "customViewBg", "#445566");
        TVConfigManager.getInstance().setBanFlutter(true);
        // videoType 2 turns texturePlayer off, the missing viewBg keeps #445566, and a ban rule
        // for another model clears the flag.
        deliver("{\"configRules\":[{\"model\":\"" + Build.MODEL + "\",\"videoType\":\"2\"}],"
                + "\"banFlutterRules\":[{\"model\":\"other\"}],\"banFlutterShopList\":[]}");
        assertFalse(SpUtil.getBoolean(app, "texturePlayer", true));
        assertEquals("#445566", SpUtil.getString(app, "customViewBg", ""));
        assertFalse(TVConfigManager.getInstance().isBanFlutter());
    }

    @Test
    public void brokenConfigKeepsStoredValues() throws Exception {
        SpUtil.putBoolean(app, "texturePlayer", true);
        // Cut-off JSON cannot be parsed, and the stored texturePlayer must stay true.
        deliver("{\"configRules\":");
        assertTrue(SpUtil.getBoolean(app, "texturePlayer", false));
    }
}
