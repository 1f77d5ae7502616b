// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel (v1 embedding host).
package io.flutter.plugin.common;

/**
 * Ignores its codec, unlike Flutter's MethodChannel, which encodes each call with it before
 * sending.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
