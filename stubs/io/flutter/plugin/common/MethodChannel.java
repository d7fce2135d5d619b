/*
 * Stand-in for the Flutter embedding's MethodChannel (host program, not served here): a named
 * channel on a BinaryMessenger. There is no Dart side in this repository, so a call that this app
 * invokes goes to whatever handler the messenger holds for the name, with no reply.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments), new Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
