// Stand-in for the Flutter tool's generated io.flutter.plugins.GeneratedPluginRegistrant: the app's
// Dart side declares no Flutter plugins here, so nothing is registered.
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }
}
