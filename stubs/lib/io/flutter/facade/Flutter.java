// Stand-in for the Flutter engine's io.flutter.facade.Flutter (v1 embedding host; the engine is not rebuilt).
package io.flutter.facade;

import android.content.Context;

import io.flutter.view.FlutterMain;

public final class Flutter {
    private Flutter() {
    }

    public static void startInitialization(Context applicationContext) {
        FlutterMain.startInitialization(applicationContext);
    }
}
