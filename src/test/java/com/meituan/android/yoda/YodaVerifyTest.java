/*
 * Checks two entry points of the verification flow under Robolectric. Each test starts from
 * YodaSchemeUtil, takes the intent that was started from the shadow of the caller, and builds the
 * target activity from that intent. The first test only checks that the web page screen puts a
 * KNBWebFragment in its container. The second waits for the error fragment that the router screen
 * shows and then backs out. It then checks that the listener heard an error for the same request
 * code, not a pass or a cancel.
 */
package com.meituan.android.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.meituan.android.yoda.activity.YodaKNBActivity;
import com.meituan.android.yoda.activity.YodaRouterTransparentActivity;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelperImpl;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.YodaSchemeUtil;
import com.sankuai.meituan.android.knb.KNBWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaVerifyTest {

  @Test
  public void webVerifyPageOpensWithItsLayout() {
    // startYodaKNBPage needs an activity to start from, so a bare Activity is set up as the host.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    YodaSchemeUtil.startYodaKNBPage(host, "http://localhost/verify");
    Intent started = shadowOf(host).getNextStartedActivity();
    YodaKNBActivity activity = Robolectric.buildActivity(YodaKNBActivity.class, started).setup().get();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.yoda_knb_container) instanceof KNBWebFragment);
    assertNotNull(activity.findViewById(R.id.yoda_knb_container));
  }

  @Test
  public void unansweredVerificationShowsTheErrorAndReportsItNeverAPass() {
    Application app = RuntimeEnvironment.getApplication();
    final String[] outcome = new String[1];
    final Error[] received = new Error[1];
    // Each callback overwrites outcome, so the string holds whichever callback fired last. The
    // checks at the end expect onError, and a pass or a cancel would leave a different string.
    YodaResponseListener listener = new YodaResponseListener() {
      @Override
      public void onYodaResponse(String requestCode, String data) {
        outcome[0] = "pass";
      }

      @Override
      public void onCancel(String requestCode) {
        outcome[0] = "cancel";
      }

      @Override
      public void onError(String requestCode, Error error) {
        outcome[0] = "error:" + requestCode;
        received[0] = error;
      }
    };
    // launchV2 gets the application context, so the started intent is read from the application's
    // shadow, not from an activity's.
    YodaSchemeUtil.launchV2(app, "req-1", 0, 0, listener);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("req-1", started.getData().getQueryParameter("requestCode"));

    YodaRouterTransparentActivity activity = Robolectric.buildActivity(YodaRouterTransparentActivity.class, started).setup().get();
    InfoErrorFragment shown = null;
    // The error page appears asynchronously. Each round drains the main looper and then sleeps 20
    // ms, for at most 250 rounds (about 5 s). A fragment that has no view yet counts as not shown,
    // so the findViewById below always has a view to search.
    for (int tries = 0; shown == null && tries < 250; tries++) {
      shadowOf(Looper.getMainLooper()).idle();
      shown = (InfoErrorFragment) activity.getSupportFragmentManager().findFragmentByTag(InfoErrorFragment.class.getSimpleName());
      if (shown == null || shown.getView() == null) {
        shown = null;
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    }
    assertNotNull("the error page is shown", shown);
    TextView text = shown.getView().findViewById(R.id.yoda_error_textView1);
    assertEquals("verification service unavailable", text.getText().toString());

    // The listener's outcome is read only after backing out and draining the looper, so the error
    // report must have arrived by then.
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals("error:req-1", outcome[0]);
    assertEquals(RetrofitNetworkHelperImpl.ERROR_UNAVAILABLE, received[0].code);
  }
}
