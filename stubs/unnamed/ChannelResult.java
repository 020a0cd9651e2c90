/*
 * Stand-in for the Flutter embedding's method-channel result (MethodChannel.Result): the one reply
 * that a handled call sends back to the UI layer.
 */
package unnamed;

public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
