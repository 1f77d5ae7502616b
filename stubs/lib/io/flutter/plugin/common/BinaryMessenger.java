// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (v1 embedding host).
// Messages go to the stand-in engine as method calls; no byte encoding is done.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
