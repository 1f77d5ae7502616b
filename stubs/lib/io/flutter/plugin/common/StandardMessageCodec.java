// Stand-in for the Flutter engine's io.flutter.plugin.common.StandardMessageCodec (v1 embedding host).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
