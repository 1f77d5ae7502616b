// Stand-in for the Flutter engine's io.flutter.view.FlutterNativeView (v1 embedding host). The Dart
// isolate is not rebuilt: once the entrypoint has been run, the "Dart side" takes each method call
// sent to it, keeps it (the board's state: last debug flag, last template) and answers success.
package io.flutter.view;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterNativeView implements BinaryMessenger {
    private static final String TAG = "FlutterEngine";

    private final Context context;
    private final Registry pluginRegistry = new Registry();
    private final List<MethodCall> receivedCalls = new ArrayList<>();
    private String entrypoint;
    private boolean destroyed;

    public FlutterNativeView(Context context) {
        this.context = context;
    }

    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    /** Host side: the factories the app registered, so the engine can create the platform views. */
    public PlatformViewRegistry getPlatformViewRegistry() {
        return pluginRegistry.platformViewRegistry;
    }

    /** Host side: every method call the Dart side has taken, in order. */
    public List<MethodCall> getReceivedCalls() {
        return new ArrayList<>(receivedCalls);
    }

    public boolean isApplicationRunning() {
        return entrypoint != null && !destroyed;
    }

    void runFromBundle(FlutterRunArguments args) {
        if (args.bundlePath == null) {
            throw new IllegalStateException("No Dart bundle path; FlutterMain is not initialized");
        }
        entrypoint = args.entrypoint;
        Log.i(TAG, "run " + args.entrypoint + " from " + args.bundlePath);
    }

    void destroy() {
        destroyed = true;
    }

    Context getContext() {
        return context;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        if (!isApplicationRunning()) {
            // No isolate listens yet: the message has no handler.
            if (reply != null) {
                reply.notImplemented();
            }
            return;
        }
        receivedCalls.add(call);
        Log.i(TAG, channel + " " + call.method + " " + call.arguments);
        if (reply != null) {
            reply.success(null);
        }
    }

    private static class Registry implements PluginRegistry {
        final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
        final Map<String, Registrar> registrars = new HashMap<>();

        @Override
        public Registrar registrarFor(String pluginKey) {
            if (registrars.containsKey(pluginKey)) {
                throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
            }
            Registrar registrar = () -> platformViewRegistry;
            registrars.put(pluginKey, registrar);
            return registrar;
        }
    }
}
