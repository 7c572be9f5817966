/*
 * Keeps one weighted entry per ad network code and picks one of them at random, by weight, for
 * each ad request. setEntries builds the table from a string such as "AM=3,S3" and keeps the delay
 * state of codes that stay listed. pickRandomEntry ticks every delay down by one, skips entries
 * that are excluded, barred by network state or still delayed, and draws among the rest.
 * forceDelay benches an entry for a growing number of picks, and resetDelay clears that delay.
 * Static methods lock the class, and countdown changes lock the entry.
 */
package app.ads;

import android.app.Activity;

import app.core.AppLog;
import app.core.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdEntry {
    /**
     * Code-to-entry table, replaced as a whole by each setEntries call with a non-null string.
     * While it is null, every static method returns early.
     */
    private static Map entries = null;
    /**
     * The last configuration string and where it came from; only describeEntries reads them.
     */
    private static String codes = "_";
    private static String source = "?";
    /**
     * Length of the previous delay, which the next startCountdown doubles; zero means no delay
     * since the last reset.
     */
    private int lastCountdown;
    private String name;
    private int weight;
    /**
     * Picks left before this entry can be chosen again; the entry is eligible only at zero.
     */
    private int countdown;
    private boolean allowedWhenOnline;
    private boolean allowedWhenOffline;

    public AdEntry(String name, int weight, boolean allowedWhenOnline, boolean allowedWhenOffline) {
        this.name = name;
        this.weight = weight;
        this.countdown = 0;
        this.allowedWhenOnline = allowedWhenOnline;
        this.allowedWhenOffline = allowedWhenOffline;
    }

    /**
     * Floors at zero, so repeated picks never push the countdown below zero.
     */
    private synchronized void decrementCountdown() {
        if (this.countdown > 0) {
            this.countdown--;
        }
    }

    /**
     * Looks the entry up by the network's code string; a code that is not in the current table is
     * ignored.
     */
    public static synchronized void forceDelay(AdManager.AdNetwork code) {
        AppLog.logDebug("AdEntry", "Force delay for: " + code);
        if (entries == null) {
            return;
        }
        AdEntry entry = (AdEntry)entries.get(code.code);
        if (entry != null) {
            entry.startCountdown();
        }
    }

    /**
     * Debug line of name.countdown.weight triples, then the raw configuration between > and <,
     * then its source, e.g. "AM.0.3,S3.2.1 >AM=3,S3<" plus the source. Map iteration order sets
     * the order of the triples.
     */
    public static synchronized String describeEntries() {
        if (entries == null) {
            return "?";
        }

        StringBuilder s = new StringBuilder();
        for (Object o : entries.values()) {
            AdEntry e = (AdEntry)o;
            if (s.length()>0) {
                s.append(",");
            }
            s.append(e.name).append(".").append(e.countdown).append(".").append(e.weight);
        }
        s.append(" >").append(codes).append("<").append(source);
        return s.toString();
    }

    public static synchronized AdEntry pickRandomEntry(Activity ctx, Set excludeEntries) {

        if (entries == null) {
            AppLog.logDebug("AdEntry", "Hash is null!");
            return null;
        }

        boolean networkAvail = AppUtils.isNetworkAvailable(ctx);
        int totalWeight=0;
        int currentWeight=0;

        List<AdEntry> adList = new ArrayList<AdEntry>();
        AppLog.logDebug("AdEntry", "getRandomEntry: "+entries.values());
        for ( Object o : entries.values() ){
            AdEntry e = (AdEntry) o;
            // Every entry is decremented, excluded ones included, so each call counts as one pick
            // for all of them. An entry set to 4 is skipped on the next three calls and eligible
            // on the fourth.
            e.decrementCountdown();

            if (e.isAvailable(networkAvail, excludeEntries)) {

                adList.add(e);
                totalWeight += e.getWeight();
            }
        }

        // When nothing is eligible, all countdowns and their doubling history are cleared so that
        // delays no longer block the next call; this call still returns null.
        if (adList.isEmpty()) {
            AppLog.logDebug("AdEntry", "No avail advertisers");
            for ( Object o : entries.values() ){
                AdEntry e = (AdEntry) o;
                e.resetCountdown();
            }
            return null;
        }

        AppLog.logDebug("AdEntry", "AdList:" +adList+" TW:"+totalWeight);

        // With eligible weights AM=3 and S3=1, totalWeight is 4 and rnd runs from 0 to 3. The
        // values 0, 1 and 2 fall under AM's running total of 3, and 3 goes to S3.
        int rnd = (int)(Math.random() * totalWeight);
        AppLog.logDebug("AdEntry", "Rand: " +rnd);

        for (AdEntry e : adList ){
            currentWeight += e.getWeight();
            if (rnd < currentWeight) {
                AppLog.logDebug("AdEntry", "Returning advertiser: " +e+" Rnd:"+rnd +"  CW:"+currentWeight);
                return e;
            }
        }

        // Reached, for example, when every eligible weight is 0: rnd is then 0, and 0 < 0 never
        // holds.
        AppLog.logDebug("AdEntry", "No Advertiser found");
        return null;
    }

    /**
     * The two network rules read different sources: the networkAvail argument for the online rule
     * and AppUtils.isOffline for the offline rule.
     */
    private boolean isAvailable(boolean networkAvail, Set excludeEntries) {
        if (excludeEntries.contains(this.name)) {
            return false;
        }
        if (networkAvail && !this.allowedWhenOnline) {
            return false;
        }
        if (!this.allowedWhenOffline && AppUtils.isOffline()) {
            return false;
        }
        return this.countdown < 1;
    }

    /**
     * Writes to the AdManager log only when there was something to clear.
     */
    private synchronized void resetCountdown() {
        if (this.countdown != 0 || this.lastCountdown != 0) {
            AdManager.log(" reset countdown: "+this.name);
            this.lastCountdown = 0;
            this.countdown = 0;
        }
        AppLog.logDebug("AdEntry", "Reset Countdown: " + this);
    }

    public static synchronized void resetDelay(AdManager.AdNetwork code) {
        AppLog.logDebug("AdEntry", "Reset delay for: " + code);
        if (entries == null) {
            return;
        }
        AdEntry entry = (AdEntry)entries.get(code.code);
        if (entry != null) {
            entry.resetCountdown();
        }
    }

    /**
     * The codes parameter shadows the static field, hence the class-qualified assignments below. A
     * null string leaves the table and the recorded configuration unchanged.
     */
    public static synchronized void setEntries(String codes, String source) {
        if (codes == null) {
            return;
        }

        AdEntry.source = source;
        AdEntry.codes = codes;

        // Gives the lookup of existing entries a map to read on the very first call.
        if (entries == null) {
            entries = new HashMap();
            AppLog.logDebug("AdEntry", "Creating new hashmap");
        }

        AppLog.logDebug("AdEntry", "Setting entries: "+codes);

        try {
            Map newentries = Collections.synchronizedMap(new HashMap());

            String[] split = codes.split("\\,");
            for (String s : split) {
                try {
                    String[] values = s.split("=");

                    // Example: "AM=3,S3,ZZ=2" gives AM weight 3, gives S3 weight 1 and logs ZZ as
                    // unknown. An item like "AM=x" fails parseInt and only that item is skipped.
                    int weight = 1;
                    if (values.length > 1) {
                        weight = Integer.parseInt(values[1]);
                    }

                    AdManager.AdNetwork code = AdManager.AdNetwork.fromCode(values[0]);
                    if (code == null) {
                        AppLog.logDebug("AdEntry", "Unknown type: " + values[0]);
                    } else {

                        // An entry that is already present keeps its countdown and takes only the
                        // new weight. Codes missing from the string drop out when the table is
                        // replaced.
                        AdEntry entry = (AdEntry) entries.get(values[0]);

                        if (entry == null) {
                            code = AdManager.AdNetwork.fromCode(values[0]);
                            // The network's bannerSupported and testOnly become this entry's
                            // allowances when online and when offline.
                            entry = new AdEntry(values[0], weight, code.bannerSupported, code.testOnly);
                        } else {
                            entry.setWeight(weight);
                        }
                        newentries.put(entry.getName(), entry);
                    }
                } catch (Exception e) {
                    AppLog.logDebug("AdEntry", "Error parse: " + s + " > " + e.getMessage());
                }
            }
            AppLog.logDebug("AdEntry", "New entries: "+ newentries);

            // The table is swapped in one step after every item has been processed.
            entries = newentries;
        } catch (Exception e) {
            AppLog.logDebug("AdEntry", "Error parse: " + codes + " > " + e.getMessage());
        }
    }


    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Successive calls give delays of 1, 2, 4 and 8, then stay at 10 until resetCountdown clears
     * lastCountdown.
     */
    public synchronized void startCountdown() {
        if (this.lastCountdown == 0) {
            this.countdown = 1;
        } else {
            this.countdown = (this.lastCountdown * 2);
            if (this.countdown > 10) {
                this.countdown = 10;
            }
        }
        this.lastCountdown = this.countdown;

        AppLog.logDebug("AdEntry", "Set Countdown: " + this);
    }

    public synchronized void setWeight(int weight) {
        this.weight = weight;
    }


    @Override
    public String toString() {
        return "AdEntry:" + this.name + " W:" + this.weight + " CD:" + this.countdown + " LCD:" + this.lastCountdown;
    }
}
