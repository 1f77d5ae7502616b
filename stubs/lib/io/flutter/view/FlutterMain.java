// Stand-in for the Flutter engine's io.flutter.view.FlutterMain (v1 embedding host; the engine is not rebuilt).
package io.flutter.view;

import android.content.Context;

import java.io.File;

/**
 * Keeps the one thing the host needs from engine initialisation: where the Dart bundle would lie
 * (the app's files dir, "flutter_assets").
 */
public final class FlutterMain {
    private static String appBundlePath;
    private static boolean initialized;

    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
        if (appBundlePath == null) {
            appBundlePath = new File(applicationContext.getFilesDir(), "flutter_assets").getPath();
        }
    }

    public static void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (appBundlePath == null) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
        initialized = true;
    }

    public static String findAppBundlePath(Context applicationContext) {
        return initialized ? appBundlePath : null;
    }
}
