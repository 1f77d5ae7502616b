// Stand-in for the Flutter engine's io.flutter.plugin.common.PluginRegistry (v1 embedding host).
package io.flutter.plugin.common;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        PlatformViewRegistry platformViewRegistry();
    }
}
