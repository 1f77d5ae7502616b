package com.dianping.horaitv.data;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.dianping.horaitv.TvApplication;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Test setup for the data classes: a TvApplication on Robolectric's context with the greenDAO
 * session of its own initGreenDao (the rest of onCreate, the LAN server, is not started), and
 * fresh singletons for each test.
 */
final class DataTestSupport {

    static TvApplication startApp(Class<?>... singletons) throws Exception {
        TvApplication app = new TvApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        TvApplication.instance = app;
        Method initGreenDao = TvApplication.class.getDeclaredMethod("initGreenDao");
        initGreenDao.setAccessible(true);
        initGreenDao.invoke(app);
        for (Class<?> singleton : singletons) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        return app;
    }

    /** Runs the main looper until the condition holds (work posted from io threads), or fails. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
