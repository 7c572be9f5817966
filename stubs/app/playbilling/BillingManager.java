// Stand-in for the app's Play Billing wrapper playbilling.BillingManager: there is no store on
// this machine, so it answers unpaid (no products, no purchases) and refuses every purchase.
package playbilling;

import android.app.Activity;
import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

/**
 * Connection to the device's billing service. Purchases found here would go to
 * billing.SubscriptionSupport; without a store none are found, so only a test's own call to
 * SubscriptionSupport can set one.
 */
public class BillingManager {

    private static final String UNAVAILABLE = "Billing service unavailable";
    private static final BillingManager instance = new BillingManager();

    public int connectionCount = 0;
    public boolean connected = false;
    public boolean pending = false;
    public String message = "";
    public boolean uploaded = false;
    public boolean known = false;
    public boolean unavailable = false;
    public String lastError = "";

    public static BillingManager getInstance() {
        return instance;
    }

    public void initialize(Activity activity) {
        connect();
    }

    /**
     * Connects again and asks for the user's purchases; the connection always fails here.
     */
    public void refresh() {
        connect();
    }

    private synchronized void connect() {
        connectionCount++;
        connected = false;
        unavailable = true;
        known = false;
        lastError = UNAVAILABLE;
        message = UNAVAILABLE;
    }

    /**
     * Null when the store has not described the product, which is always so here.
     */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean isConnectionReady() {
        return connected;
    }

    public boolean isSupportedOn(Context context) {
        return !unavailable;
    }

    public boolean isPurchaseEnabled() {
        return connected && !pending;
    }

    /**
     * Refused: no purchase flow can start without a store.
     */
    public void launchPurchase(BaseActivity activity, String sku) {
        lastError = "Purchase of " + sku + " refused: " + UNAVAILABLE;
        message = lastError;
        activity.showToast(lastError);
    }
}
