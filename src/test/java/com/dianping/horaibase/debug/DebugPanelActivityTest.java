/*
 * Runs DebugPanelActivity under an application that skips start-up, after seeding the debug_config
 * preferences. It checks that stored values fill the form and that device info appears. Pressing a
 * passport environment button must change the button's colour, the stored env value and
 * BizHostInterceptor's scheme.
 */
package com.dianping.horaibase.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.BaseApplication;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The debug panel opens with its settings and device info; the passport switch is applied and kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugPanelActivityTest.PanelApplication.class)
public class DebugPanelActivityTest {

    /** The app's base application without the start-up of its services. */
    public static class PanelApplication extends BaseApplication {
        /**
         * Empty on purpose, without even super.onCreate(), so none of BaseApplication's start-up
         * runs.
         */
        @Override
        public void onCreate() {
        }
    }

    @Test
    public void opensWithStoredSettingsAndSwitchesThePassportEnvironment() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Seeded before the activity is built, so the panel finds it when it fills the form.
        app.getSharedPreferences("debug_config", Context.MODE_PRIVATE).edit().putString("debug_mock_mis", "tester").apply();

        DebugPanelActivity activity = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();

        assertEquals("tester", ((EditText) activity.findViewById(R.id.mis_id)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.resolution)).getText().toString().startsWith("设备分辨率："));
        Button beta = activity.findViewById(R.id.epassport_beta);
        // Read from the resource before the click so the colour check has a fixed value to
        // compare.
        int accent = activity.getResources().getColor(R.color.colorAccent);

        beta.performClick();

        assertEquals(accent, beta.getCurrentTextColor());
        // Beta is stored as env 1 and switches the interceptor to plain http.
        assertEquals(1, app.getSharedPreferences("debug_config", Context.MODE_PRIVATE).getInt("debug_epassport_env", 0));
        assertEquals("http", BizHostInterceptor.SCHEME);

        // The online button switches the scheme back to https.
        activity.findViewById(R.id.epassport_online).performClick();
        assertEquals("https", BizHostInterceptor.SCHEME);
    }
}
