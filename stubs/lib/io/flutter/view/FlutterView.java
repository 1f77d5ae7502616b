// Stand-in for the Flutter engine's io.flutter.view.FlutterView (v1 embedding host; draws nothing).
package io.flutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * onStart, onPostResume, onPause and onStop do nothing here, whereas Flutter's FlutterView sends
 * each lifecycle state to the Dart side.
 */
public class FlutterView extends FrameLayout implements BinaryMessenger {
    private final FlutterNativeView nativeView;

    public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
        super(context, attrs);
        this.nativeView = nativeView == null ? new FlutterNativeView(context) : nativeView;
    }

    public FlutterNativeView getFlutterNativeView() {
        return nativeView;
    }

    public PluginRegistry getPluginRegistry() {
        return nativeView.getPluginRegistry();
    }

    public void runFromBundle(FlutterRunArguments args) {
        nativeView.runFromBundle(args);
    }

    public void onStart() {
    }

    public void onPostResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void destroy() {
        nativeView.destroy();
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        nativeView.send(channel, call, reply);
    }
}
