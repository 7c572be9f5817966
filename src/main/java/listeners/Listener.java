/*
 * Receives events as an opaque Callback marker type that declares no members.
 */
package listeners;

public interface Listener {
    interface Callback{}
    void onEvent(Callback callback);
}
