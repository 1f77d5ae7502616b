// Stand-in for the Flutter engine's io.flutter.plugin.common.MessageCodec (v1 embedding host).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
