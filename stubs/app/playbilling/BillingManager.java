// Stand-in for the app's Play Billing wrapper playbilling.BillingManager: a store that answers
// unpaid. It describes no product and holds no purchase unless a test's own call puts them in
// prices and purchases, and every purchase flow is refused.
package playbilling;

import android.app.Activity;
import android.content.Context;

import billing.SubscriptionSupport;

import com.weldania.chesstime.activity.BaseActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection to the device's billing service. Each connection hands the purchases of the user's
 * store account to billing.SubscriptionSupport.
 */
public class BillingManager {

    private static final BillingManager instance = new BillingManager();

    public int connectionCount = 0;
    public boolean connected = false;
    public boolean pending = false;
    public String message = "";
    public boolean uploaded = false;
    public boolean known = false;
    public boolean unavailable = false;
    public String lastError = "";
    /** The store's products and their displayed prices, by SKU: only a test's own call sets them. */
    public final Map<String, String> prices = new HashMap<String, String>();
    /** The user's purchases and their expiry, by SKU: only a test's own call sets them. */
    public final Map<String, Date> purchases = new HashMap<String, Date>();

    public static BillingManager getInstance() {
        return instance;
    }

    public void initialize(Activity activity) {
        connect();
    }

    /**
     * Connects again and asks for the user's purchases.
     */
    public void refresh() {
        connect();
    }

    private synchronized void connect() {
        connectionCount++;
        connected = true;
        known = !purchases.isEmpty();
        for (Map.Entry<String, Date> purchase : purchases.entrySet()) {
            SubscriptionSupport.instance.addSubscription(purchase.getKey(), purchase.getValue(), "token." + purchase.getKey());
        }
    }

    /**
     * Null when the store does not describe the product.
     */
    public synchronized SkuDetails getSkuDetails(String sku) {
        return prices.containsKey(sku) ? new SkuDetails(sku, prices.get(sku)) : null;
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
     * Refused: no payment can be made here, so the purchase stays unpaid.
     */
    public void launchPurchase(BaseActivity activity, String sku) {
        lastError = "Purchase of " + sku + " not completed: it was not paid.";
        message = lastError;
        activity.showToast(lastError);
    }
}
