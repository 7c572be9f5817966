/*
 * Static trackScreen and the synchronized instance methods all update one shared instance: a map
 * of counts per screen name, a request counter with the last URL, and an update counter.
 */
package tracking;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts what the app tracks: the screens shown, the requests posted and the push updates
 * received. The counts stay in this process; nothing is sent anywhere.
 */
public class Tracker {

    private static Tracker instance = new Tracker();

    private Map screenCounts = new HashMap();
    private int requestCount = 0;
    private String lastRequest = null;
    private int updateCount = 0;

    public static Tracker getInstance() {
        return instance;
    }

    public static void trackScreen(Activity activity) {
        // Counts by simple class name, so activities with the same simple name in different
        // packages share one count.
        getInstance().countScreen(activity.getClass().getSimpleName());
    }

    private synchronized void countScreen(String name) {
        Integer count = (Integer) screenCounts.get(name);
        // The first sighting stores 1; FriendListActivity shown three times ends at 3.
        screenCounts.put(name, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
    }

    public synchronized void trackRequest(String url) {
        requestCount++;
        lastRequest = url;
    }

    /**
     * A push message or alarm has arrived.
     */
    public synchronized void update() {
        updateCount++;
    }
}
