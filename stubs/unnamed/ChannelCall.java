/*
 * Stand-in for the Flutter embedding's method call (MethodCall): a method name and the call's
 * argument map, as the UI layer sends them over a method channel. The real embedding can't run here.
 */
package unnamed;

import java.util.Map;

public final class ChannelCall {
    public final String method;
    private final Map<String, ?> arguments;

    public ChannelCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when the call has none. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
