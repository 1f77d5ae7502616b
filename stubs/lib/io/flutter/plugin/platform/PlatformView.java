// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformView (v1 embedding host).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();

    default void onInputConnectionLocked() {
    }

    default void onInputConnectionUnlocked() {
    }
}
