package com.dianping.horaibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.dianping.horaibase.web.HoraiWebActivity;
import com.dianping.horaitv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web container opened by its intent shows the page from the link's "url" and its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HoraiWebActivityTest {

    @Test
    public void opensThePageFromTheLinkAndBackCloses() {
        // The url parameter keeps its own ?x=1, because everything after url= belongs to that
        // parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("horai://web?from=debug&url=http://127.0.0.1/page?x=1"));
        intent.putExtra("titleName", "Help");
        HoraiWebActivity activity = Robolectric.buildActivity(HoraiWebActivity.class, intent).setup().get();

        assertEquals("Help", ((TextView) activity.findViewById(R.id.actionbarTitle)).getText().toString());
        // The WebView is the container's first child, and its shadow records the last URL passed
        // to it.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals("http://127.0.0.1/page?x=1", shadowOf(webView).getLastLoadedUrl());

        // Back here finishes the activity rather than staying on the page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlWithoutQueryIsTakenAsAPlainParameter() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("horai://web?url=http://127.0.0.1/help"));
        HoraiWebActivity activity = Robolectric.buildActivity(HoraiWebActivity.class, intent).setup().get();

        // Without a titleName extra the bar shows the default title 排队.
        assertEquals("排队", ((TextView) activity.findViewById(R.id.actionbarTitle)).getText().toString());
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals("http://127.0.0.1/help", shadowOf(webView).getLastLoadedUrl());
    }
}
