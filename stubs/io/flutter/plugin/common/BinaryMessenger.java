/*
 * Stand-in for the Flutter embedding's BinaryMessenger (host program, not served here): the
 * messenger that carries method calls by channel name between the Dart side and this app.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result result);
}
