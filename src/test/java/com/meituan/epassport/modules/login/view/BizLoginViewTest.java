/*
 * Exercises the merchant login view and LoginActivity under Robolectric. Each login test installs
 * a callback on the EPassportSDK singleton through watchLogin, triggers a login with a click or an
 * Enter key, and polls the main looper until a failure arrives or the wait runs out. The tests
 * expect the failure code EPassportApiStandIn.NOT_SIGNED_IN whenever a request went out, and a
 * null failure shows that none went out. The tenant test flips a global SDK switch and resets it
 * in finally, so later tests see the default.
 */
package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.restfulapi.EPassportApiStandIn;
import com.meituan.epassport.utils.BizPersistUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The login view and screen show their forms; the sign-in host signs nobody in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizLoginViewTest {

    /**
     * The view is set as the content of a real activity, and then the looper is idled so that work
     * the view posted on attach has run before the tests read it.
     */
    private static BizLoginView showLoginView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BizLoginView view = new BizLoginView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void accountLoginIsRefusedByTheSignInHost() throws Exception {
        BizLoginView view = showLoginView();

        ViewPager pager = view.findViewById(R.id.biz_login_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        Button login = view.findViewById(R.id.biz_login_btn_account);
        // The account button starts disabled and is expected to turn on only once both the
        // username and the password hold text.
        assertFalse(login.isEnabled());
        ((TextView) view.findViewById(R.id.biz_tv_username)).setText("shop");
        ((TextView) view.findViewById(R.id.biz_tv_password)).setText("secret");
        assertTrue(login.isEnabled());

        // The callback is installed before the click because the result arrives only on later
        // turns of the looper.
        final AtomicReference<BizApiException> failure = watchLogin();
        login.performClick();
        // Sleeps 10 ms and drains the looper, for up to 500 rounds (about 5 s), and stops early
        // once a failure is recorded.
        for (int i = 0; i < 500 && failure.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(EPassportApiStandIn.NOT_SIGNED_IN, failure.get().getCode());
        // The refused login must leave no stored user behind.
        assertNull(BizPersistUtil.getUser(view.getContext()));
    }

    @Test
    public void loginScreenShowsBothFormsAndClosesOnKillEvent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.biz_login_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.biz_login_tab).getVisibility());
        assertTrue(activity.findViewById(R.id.biz_login_btn_account) != null);

        // The screen is expected to finish when it receives this broadcast action, once the looper
        // has run.
        activity.sendBroadcast(new Intent("kill_login_event"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Replaces the callback for the whole SDK, so the latest call wins. A success call throws an
     * AssertionError, because these tests expect no login to succeed.
     */
    private static AtomicReference<BizApiException> watchLogin() {
        final AtomicReference<BizApiException> failure = new AtomicReference<>();
        EPassportSDK.getInstance().setLoginCallback(new EPassportSDK.ILoginCallback() {
            @Override
            public void onLoginSuccess(FragmentActivity context, User user) {
                throw new AssertionError("signed in by a host that signs nobody in");
            }

            @Override
            public void onLoginFailure(FragmentActivity context, BizApiException e) {
                failure.set(e);
            }
        });
        return failure;
    }

    /**
     * Sends only a key-down Enter event, then waits up to 100 rounds of 10 ms for a failure.
     * Unlike the click wait, it returns quietly if none came, which lets the tenant test assert
     * that no login was sent.
     */
    private static void pressEnter(View field, AtomicReference<BizApiException> failure) throws InterruptedException {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (int i = 0; i < 100 && failure.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void enterOnTheCodeFieldSubmitsTheMobileLogin() throws Exception {
        BizLoginView view = showLoginView();
        ((TextView) view.findViewById(R.id.biz_tv_phone)).setText("13800000000");
        TextView code = view.findViewById(R.id.biz_tv_msgcode);
        code.setText("123456");

        AtomicReference<BizApiException> failure = watchLogin();
        pressEnter(code, failure);
        // the mobile login reached the sign-in host; no new code was asked for
        assertEquals(EPassportApiStandIn.NOT_SIGNED_IN, failure.get().getCode());
    }

    @Test
    public void enterWithTheTenantShownSendsNoLoginUntilEveryFieldIsFilled() throws Exception {
        // The tenant switch is global on the SDK singleton. It is set before the activity is built
        // so the form shows the tenant field, and it is reset in finally.
        EPassportSDK.getInstance().showTenantInput(true);
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) activity.findViewById(R.id.biz_tv_tenant)).setText("brand");
            ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("shop");
            TextView password = activity.findViewById(R.id.biz_tv_password);

            AtomicReference<BizApiException> failure = watchLogin();
            // With the password still empty, Enter must send no login, so the failure stays null
            // through the full wait.
            pressEnter(password, failure);
            assertNull(failure.get());

            password.setText("secret");
            // The same AtomicReference is still watched, because the callback from watchLogin
            // stays installed.
            pressEnter(password, failure);
            assertEquals(EPassportApiStandIn.NOT_SIGNED_IN, failure.get().getCode());
        } finally {
            EPassportSDK.getInstance().showTenantInput(false);
        }
    }
}
