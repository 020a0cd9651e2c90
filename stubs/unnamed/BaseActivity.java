/*
 * Stand-in for the Flutter embedding's activity (FlutterActivity) and its method channels: a
 * registry of method-call handlers by channel name, and invokeMethod, the UI layer's side, which
 * hands a call to that channel's handler. The real engine and its UI layer can't run here.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
    /** Handles the calls that arrive on one channel. */
    public interface MethodCallHandler {
        void onMethodCall(ChannelCall call, ChannelResult result);
    }

    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call as the UI layer does; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, ChannelCall call, ChannelResult result) {
        var handler = handlers.get(channel);
        if (handler == null) result.notImplemented(); else handler.onMethodCall(call, result);
    }
}
