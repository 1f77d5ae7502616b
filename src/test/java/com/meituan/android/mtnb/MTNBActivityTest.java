package com.meituan.android.mtnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The bridge screen opens the page named by its link and takes the page's title call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTNBActivityTest {

    @Test
    public void opensThePageOfTheLinkAndShowsTheTitleThePageSets() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mtnb://web?url=" + Uri.encode("http://127.0.0.1/page?a=1") + "&msid=7"));
        ActivityController<MTNBActivity> controller = Robolectric.buildActivity(MTNBActivity.class, intent);
        // The theme goes on the activity before it is created, because setup() runs onCreate and
        // the AppCompat views need an AppCompat theme.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        MTNBActivity activity = controller.setup().get();

        WebView webView = activity.findViewById(R.id.mtnbWebview);
        assertEquals("http://127.0.0.1/page?a=1&msid=7", shadowOf(webView).getLastLoadedUrl());

        activity.jsBridge.handleMessageFromJs("{\"method\":\"setTitle\",\"args\":{\"title\":\"排队\"},\"callback\":\"done()\"}");
        assertEquals("排队", activity.titleText.getText().toString());
        // A click on the title runs the message's callback, which reaches the WebView as a
        // javascript: URL.
        activity.titleText.performClick();
        assertEquals("javascript:done()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPageOpenedByThePageIsLoadedInTheNextScreen() {
        ActivityController<MTNBActivity> controller = Robolectric.buildActivity(MTNBActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mtnb://web?url=" + Uri.encode("http://127.0.0.1/a"))));
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        MTNBActivity first = controller.setup().get();

        first.jsBridge.handleMessageFromJs("{\"method\":\"open\",\"args\":{\"url\":\"http://127.0.0.1/b\",\"animation\":\"slideLeft\"}}");
        // The open message does not load page b in this WebView. It starts a new activity, and the
        // test builds that activity from the intent here.
        Intent next = shadowOf(first).getNextStartedActivity();
        ActivityController<MTNBActivity> second = Robolectric.buildActivity(MTNBActivity.class, next);
        second.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);

        WebView webView = second.setup().get().findViewById(R.id.mtnbWebview);
        assertEquals("http://127.0.0.1/b", shadowOf(webView).getLastLoadedUrl());
    }
}
