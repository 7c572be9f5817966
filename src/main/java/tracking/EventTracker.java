/*
 * Keeps one shared instance. Each trackEvent call appends to a bounded list and replaces the
 * stored identity with the token it was given, so identity always holds the latest token.
 */
package tracking;

import java.util.LinkedList;

/**
 * Records the app's events in memory, oldest first, with the session token they belong to. Only
 * the last MAX_EVENTS are kept; nothing is sent anywhere.
 */
public class EventTracker {

    private static final int MAX_EVENTS = 100;

    private static EventTracker instance = new EventTracker();

    private String identity = null;
    private LinkedList events = new LinkedList();

    public static EventTracker getInstance() {
        return instance;
    }

    public synchronized void trackEvent(String token, String event) {
        identity = token;
        events.add(event);
        // The list grows by one and is trimmed by one, so the 101st event drops the oldest and the
        // size stays at 100.
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
    }

    /**
     * Forgets whose events these are, as on logout; with clearEvents the events go as well.
     */
    public synchronized void clearIdentity(boolean clearEvents) {
        identity = null;
        if (clearEvents) {
            events.clear();
        }
    }

    /**
     * Starts over with no recorded events; the identity stays.
     */
    public synchronized void reset() {
        events.clear();
    }
}
