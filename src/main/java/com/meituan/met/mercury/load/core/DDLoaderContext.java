package com.meituan.met.mercury.load.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.File;

/**
 * What the resource loader runs with: the application context, the folder of its own files
 * (resource table, process lock) and the host's environment (its HTTP call factory, if any).
 */
public class DDLoaderContext {

    private static volatile Context sContext;
    private static volatile LoaderEnvironment sEnvironment = new LoaderEnvironment(null);

    /**
     * The host's environment; without a call factory of the host the loader makes its own.
     */
    public static class LoaderEnvironment {
        private final RawCall.Factory callFactory;

        public LoaderEnvironment(@Nullable RawCall.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Nullable
        public RawCall.Factory getCallFactory() {
            return callFactory;
        }
    }

    public static void init(Context context, @Nullable RawCall.Factory callFactory) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sEnvironment = new LoaderEnvironment(callFactory);
    }

    public static Context getContext() {
        return sContext;
    }

    public static LoaderEnvironment getLoaderEnvironment() {
        return sEnvironment;
    }

    public static File getConfigFolder() {
        File folder = new File(sContext.getFilesDir(), "ddd");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
