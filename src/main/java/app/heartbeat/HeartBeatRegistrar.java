/*
 * Adds an empty HeartBeatProvider to the set whose size decides whether heartbeats are recorded.
 */
package app.heartbeat;

import components.Component;

public abstract class HeartBeatRegistrar {
    public static Component getComponent() {
        return Component
                .intoSet(new HeartBeatProvider() {}, HeartBeatProvider.class);
    }
}
