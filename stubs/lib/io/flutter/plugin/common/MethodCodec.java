// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodCodec (v1 embedding host).
package io.flutter.plugin.common;

public interface MethodCodec {
}
