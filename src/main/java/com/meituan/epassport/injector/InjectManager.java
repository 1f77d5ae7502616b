/*
 * Sets the EPassportApi that getInstance creates into each @Inject field of exactly that type on a
 * target, walking its class and superclasses; presenters must be passed to inject before their
 * requests run.
 */
package com.meituan.epassport.injector;

import android.content.Context;

import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.network.restfulapi.EPassportApiStandIn;

import java.lang.reflect.Field;

import javax.inject.Inject;

/**
 * Fills the @Inject EPassportApi fields of the SDK and its presenters with the one account service.
 */
public class InjectManager {
    private static InjectManager sInstance;
    private final EPassportApi mApi;

    private InjectManager(EPassportApi api) {
        mApi = api;
    }

    /**
     * Lazily creates the single manager under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized InjectManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InjectManager(new EPassportApiStandIn());
        }
        return sInstance;
    }

    public void inject(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Types must match exactly: a field declared as a subtype or supertype of
                // EPassportApi is left alone.
                if (field.isAnnotationPresent(Inject.class) && field.getType() == EPassportApi.class) {
                    try {
                        field.setAccessible(true);
                        field.set(target, mApi);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
