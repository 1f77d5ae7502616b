// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodCall (v1 embedding host).
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
