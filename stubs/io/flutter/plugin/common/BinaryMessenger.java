// Stand-in for the Flutter engine's BinaryMessenger (not served by any registry): the meeting
// point of native method channels and the Dart side; values pass as they are, with no codec.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side, which hears calls made by native code. */
    public interface DartSide {
        void onNativeCall(String channel, String method, Object arguments, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    // By default Dart implements nothing.
    private DartSide dart = (channel, method, arguments, result) -> {
        if (result != null) {
            result.notImplemented();
        }
    };

    public void setDartSide(DartSide dart) {
        this.dart = dart;
    }

    /** Runs a call made by Dart on the channel's native handler. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    // A null handler removes the channel's handler.
    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // Hands a native call to the Dart side; result may be null.
    void sendToDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        dart.onNativeCall(channel, method, arguments, result);
    }
}
