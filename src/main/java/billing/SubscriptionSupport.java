/*
 * Keeps an in-memory registry of device subscriptions for a fixed set of known skus.
 * addSubscription accepts only known, unexpired entries and replaces any earlier entry for the
 * same sku. getActiveSubscription picks the unexpired entry with the highest level, and getLevel
 * and getExpiryTime derive from that entry. ServerAccountSupport reads the package-visible list
 * directly. The enabled flag is set on every accepted add and changed by enable and disable, but
 * no other method here reads it.
 */
package billing;

import app.core.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubscriptionSupport {

    /**
     * The synchronized wrapper makes each single add or remove call thread-safe; the list holds
     * Subscription objects.
     */
    List subscriptions = Collections.synchronizedList(new ArrayList<Subscription>());
    /**
     * Payload from the most recently accepted add; an earlier payload is overwritten.
     */
    String payload = "";
    Set knownSkus = new HashSet();
    boolean enabled = false;

    public static SubscriptionSupport instance = new SubscriptionSupport();

    private SubscriptionSupport() {
        AppLog.logEvent("SubscriptionSupport initialized");
        // Only skus in this set are accepted by addSubscription.
        knownSkus.add("com.chesstime.premium.m1");
        knownSkus.add("com.chesstime.m12");
    }

    // Logging is disabled.
    private void log(String str) {
    }

    /**
     * With no active subscription this returns the current time, so getExpiryTime yields now
     * rather than 0.
     */
    private Date getExpiryDate() {
        Subscription s = getActiveSubscription();

        if (s != null) return s.expiry;
        return new Date();
    }

    public void addSubscription(String sku, Date expiry, String payload) {
        if (knownSkus.contains(sku)) {
            log("Add called, " + sku + ": " + expiry + " now:" + new Date());

            // Expired entries are rejected before the list is touched, so they never replace a
            // live entry for the same sku.
            if (expiry.before(new Date())) {
                log("This is expired.");
                return;
            }

            Subscription prev = null;
            for (Iterator iter = subscriptions.iterator(); iter.hasNext(); ) {
                Subscription s = (Subscription) iter.next();
                if (s.sku.equals(sku)) {
                    prev = s;
                    break;
                }
            }
            // Removing the earlier entry before appending keeps at most one entry per sku for adds
            // made here.
            if (prev != null) {
                log("Removing existing: " + prev);
                subscriptions.remove(prev);
            }

            this.payload = payload;

            // The level is fixed from the sku when the entry is added.
            subscriptions.add(new Subscription(sku, expiry, getLevelForSku(sku)));
            log("Added a sbscription: " + sku);

            enabled = true;
        } else {
            log("Not one I handle");
        }
    }

    /**
     * Both known skus map to 20, and any other sku maps to 0.
     */
    public int getLevelForSku(String sku) {
        if (sku.equals("com.chesstime.m12")) {
            return 20;

        } else if (sku.equals("com.chesstime.premium.m1")) {
                return 20;
        } else {
            return 0;
        }
    }

    /**
     * Returns milliseconds since epoch.
     */
    public long getExpiryTime() {

        return getExpiryDate().getTime();
    }

    public String getPayload() {
        return payload;
    }

    public boolean hasActiveSubscription(String sku) {

        for (Iterator iter = subscriptions.iterator(); iter.hasNext(); ) {
            Subscription s = (Subscription)iter.next();
            // The expiry must be strictly after the current time to count as active.
            if (s.sku.equals(sku) && s.expiry.after(new Date())) {
                return true;
            }
        }
        return false;
    }

    public int getLevel() {

        Subscription s = getActiveSubscription();

        if (s != null) {
            return s.level;
        }
        return 0;
    }

    public Subscription getActiveSubscription() {
        log("Searching for active subscription");
        Subscription active = null;
        for (Iterator iter = subscriptions.iterator(); iter.hasNext(); ) {
            Subscription s = (Subscription)iter.next();

            log(" have: " + s);
            if (s.expiry.before(new Date())) {
                log("  expired!");
            } else {
                // Using >= means that on equal levels the later list entry wins, so of two
                // level-20 entries the more recently added one is returned.
                if (active == null || s.level >= active.level) {
                    active = s;
                }
            }
        }
        log("Active subscription: " + active);

        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Removes only the first entry with a matching sku and does nothing if there is none; payload
     * and enabled are left unchanged.
     */
    public void removeSubscription(String sku) {

        Subscription existing = null;
        for (Iterator iter = subscriptions.iterator(); iter.hasNext(); ) {
            Subscription s = (Subscription) iter.next();
            if (s.sku.equals(sku)) {
                existing = s;
                break;
            }
        }
        if (existing != null) {
            log("Removing subscription from local device");
            subscriptions.remove(existing);
        }
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

}
