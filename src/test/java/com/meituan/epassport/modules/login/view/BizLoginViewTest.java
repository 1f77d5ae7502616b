package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import com.meituan.epassport.utils.BizPersistUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** J17: the login view and screen show their forms; the sign-in host signs nobody in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizLoginViewTest {

    @Test
    public void accountLoginIsRefusedByTheSignInHost() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BizLoginView view = new BizLoginView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = view.findViewById(R.id.biz_login_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        Button login = view.findViewById(R.id.biz_login_btn_account);
        assertFalse(login.isEnabled());
        ((TextView) view.findViewById(R.id.biz_tv_username)).setText("shop");
        ((TextView) view.findViewById(R.id.biz_tv_password)).setText("secret");
        assertTrue(login.isEnabled());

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
        login.performClick();
        for (int i = 0; i < 500 && failure.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(401, failure.get().getCode());
        assertNull(BizPersistUtil.getUser(activity));
    }

    @Test
    public void loginScreenShowsBothFormsAndClosesOnKillEvent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.biz_login_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.biz_login_tab).getVisibility());
        assertTrue(activity.findViewById(R.id.biz_login_btn_account) != null);

        activity.sendBroadcast(new Intent("kill_login_event"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
