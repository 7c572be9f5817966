/*
 * Merges an account level and expiry set from the server with the device subscriptions held in
 * SubscriptionSupport.instance, and resolves one effective level, expiry, account name and title
 * from the two. setServerAccount stores the server values. getLevel takes the higher of the two
 * levels, and getExpiryTime takes the expiry from whichever source has the higher level, or the
 * later of the two on a tie. buildReport writes billing connection state, device and user info,
 * each device subscription, the server values and the resolved result as newline-separated text.
 * The singleton is created eagerly with level 0 and expiry 0, so until setServerAccount runs the
 * device subscriptions alone decide the result.
 */
package billing;

import android.content.Context;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import cache.CacheStats;
import playbilling.BillingManager;

import java.util.Date;
import java.util.List;

public class ServerAccountSupport {

    /**
     * Server expiry in milliseconds since the epoch; it stays 0 until setServerAccount is called.
     */
    private long expiry = 0;
    /**
     * Server-granted level, compared against the device level; 0 until set.
     */
    private int level = 0;
    public static ServerAccountSupport instance = new ServerAccountSupport();

    private ServerAccountSupport() {
        AppLog.logEvent("ServerDevAcctLevelSupport initialized");
    }

    private void appendLine(StringBuilder builder, String line) {
        builder.append(line);
        builder.append("\n");
    }

    public long getExpiryTime() {

        // Example: device level 20 expiring at T1 and server level 20 expiring at T2 gives max(T1,
        // T2); server level 10 gives T1; device level 0 with server level 20 gives the server
        // expiry. If neither source has an active level, SubscriptionSupport reports the current
        // time, so the tie branch returns the later of that and the stored expiry.
        if (SubscriptionSupport.instance.getLevel() == level) {
            return Math.max(expiry, SubscriptionSupport.instance.getExpiryTime());
        } else if (SubscriptionSupport.instance.getLevel() > level) {
            return SubscriptionSupport.instance.getExpiryTime();
        } else {
            return expiry;
        }
    }

    public int getLevel() {

        // isPremium and isFree both derive from this combined value.
        return Math.max(SubscriptionSupport.instance.getLevel(), this.level);
    }

    public String getAccountName() {
        int l = getLevel();

        // Only levels 20 and 10 map to the premium name; every other value falls through to the
        // standard name.
        if (l == 20) {
            return "Premium Account";
        } else  if (l == 10) {
            return "Premium Account";
        } else {
            return "Standard Account";
        }
    }

    public String getTitle() {

        int l = getLevel();
        if (l == 20) {
            return "Chess Time Premium";
        } else  if (l == 10) {
            return "Chess Time Premium";
        } else {
            // For any level other than 10 or 20, the title depends on AppUtils.isProAccount.
            if (AppUtils.isProAccount()) {
                return "Chess Time Pro";
            } else {
                return "Chess Time";
            }
        }
    }

    public String buildReport(Context context) {
        // Concatenating with "" turns a null result into the text "null", so later length and
        // substring calls cannot fail on null.
        String deviceInfo = "" + AppUtils.getDebugInfo();

        String deviceInfo1 = "" + deviceInfo;
        String d2str = "";
        // Long debug info is split over two indented lines
        if (deviceInfo.length() > 20) {
            // Example: 30 characters of info become characters 0–14 and 15–29, each prefixed with
            // four spaces. Info of 20 characters or fewer stays on one line, and the second line
            // is left blank.
            deviceInfo1 = "    " + deviceInfo.substring(0,deviceInfo.length()/2);
            d2str = "    " + deviceInfo.substring(deviceInfo.length()/2);
        }

        StringBuilder builder = new StringBuilder();
        appendLine(builder, "Game cache size:" + CacheStats.getSize());
        appendLine(builder, "DEBUG USE");
        appendLine(builder, "Billing SDK");
        appendLine(builder, "#Connected:" + BillingManager.getInstance().connectionCount);
        appendLine(builder, "connected?" + BillingManager.getInstance().connected);
        appendLine(builder, "pending?" + BillingManager.getInstance().pending);
        appendLine(builder, "message:" + BillingManager.getInstance().message);
        appendLine(builder, "ploaded:" + BillingManager.getInstance().uploaded);
        appendLine(builder, "pknown:" + BillingManager.getInstance().known);
        appendLine(builder, "available:" + !BillingManager.getInstance().unavailable);



        appendLine(builder, "");
        appendLine(builder, "" + deviceInfo1);
        appendLine(builder, "" + d2str);
        appendLine(builder, "" + ChessClient.getInstance().getUserId() );
        appendLine(builder, "" + ChessClient.getInstance().getSavedUsername(context));

        appendLine(builder, "");
        appendLine(builder, "Device subscriptions");
        // Each device entry prints its sku, level, expiry and an Active or Expired status, judged
        // against the current time.
        for (Subscription sub : (List<Subscription>) SubscriptionSupport.instance.subscriptions) {
            appendLine(builder, sub.sku);
            appendLine(builder, "Account Level: " + sub.level);
            appendLine(builder, "Exp: " + sub.expiry);
            if (sub.expiry.getTime() < System.currentTimeMillis()) {
                appendLine(builder, "Expired");
            } else {
                appendLine(builder, "Active");
            }
        }
        // Appends "None" so the section is not left empty.
        if (SubscriptionSupport.instance.subscriptions.size() == 0) {
            appendLine(builder, "None");
        }

        appendLine(builder, "");
        appendLine(builder, "Server subscription");
        appendLine(builder, "Level: " + level);
        appendLine(builder, "Exp: " + new Date(expiry));
        // With the default expiry of 0 this always reports Expired.
        if (expiry < System.currentTimeMillis()) {
            appendLine(builder, "Expired");
        } else {
            appendLine(builder, "Active");
        }

        appendLine(builder, "");
        appendLine(builder, "Resolved subscription");
        // The resolved section uses the same getters that other callers rely on, so it shows
        // exactly what the rest of the app sees.
        appendLine(builder, "Premium: " + isPremium());
        appendLine(builder, "Exp: " + new Date(getExpiryTime()));
        appendLine(builder, "Level: " + getLevel());
        appendLine(builder, "Name: " + getAccountName());
        appendLine(builder, "Title: " + getTitle());

        return builder.toString();
    }

    public boolean isPremium() {
        return getLevel() > 0;
    }

    public boolean isFree() {
        return getLevel() == 0;
    }

    /**
     * Overwrites both server values together without validation; each call replaces the previous
     * one.
     */
    public void setServerAccount(int level, long serverExpiry) {
        this.level = level;
        this.expiry = serverExpiry;
    }

}
