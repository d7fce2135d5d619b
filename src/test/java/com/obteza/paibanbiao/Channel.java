/*
 * Sends a method call through the binary messenger of MainActivity's Flutter engine on the app's
 * channel name, and hands back whatever the handler replied. The reply is read right after send
 * returns, so it is only seen if the handler answers on the calling thread, as it does under
 * Robolectric.
 */
package com.obteza.paibanbiao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Sends a call on MainActivity's channel the way the Dart side does and returns the answer. */
final class Channel {
    /**
     * Returned for a notImplemented reply, so tests can tell it apart from a null success result.
     */
    static final Object NOT_IMPLEMENTED = new Object();

    static Object call(MainActivity activity, String method, Object arguments) {
        // A one-element array lets the anonymous callback write the reply into a local of this
        // method.
        Object[] answer = {null};
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(
                "com.obteza.paibanbiao.flutter/android", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = NOT_IMPLEMENTED;
                    }
                });
        // Stays null if no success or notImplemented reply arrived before send returned.
        return answer[0];
    }
}
