// Stand-in for the Flutter engine's io.flutter.plugin.common.StandardMethodCodec (v1 embedding host).
package io.flutter.plugin.common;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
