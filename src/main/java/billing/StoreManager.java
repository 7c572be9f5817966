/*
 * Wraps the BillingManager singleton for the store screens. start initializes billing once, using
 * the first activity it is given. canPurchase requires a ready connection, device support and
 * purchases being enabled. purchase screens each request before launching the billing flow.
 * Product details and store refreshes are passed straight to BillingManager.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.NetworkChecker;
import playbilling.BillingManager;
import playbilling.SkuDetails;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.activity.StoreActivity;

public class StoreManager {

    private static StoreManager instance = new StoreManager();
    private boolean started = false;

    public static StoreManager getInstance() {
        return instance;
    }

    public SkuDetails getProductDetails(String sku) {
        return BillingManager.getInstance().getSkuDetails(sku);
    }

    public boolean canPurchase(Context context) {
        return BillingManager.getInstance().isConnectionReady()
                && BillingManager.getInstance().isSupportedOn(context)
                && BillingManager.getInstance().isPurchaseEnabled();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    public void onStoreCreated(StoreActivity storeActivity) {
        BillingManager.getInstance().refresh();
    }

    public void start(Activity activity) {

        // The started flag makes repeated calls no-ops, and nothing here ever resets it.
        if (started) {
            return;
        }
        started = true;

        AppLog.logEvent("Store manager starting");

        BillingManager.getInstance().initialize(activity);

        AppLog.logEvent("Store manager init just called");

    }

    public void purchase(BaseActivity activity, String sku) {

        // Checks run in order, first age restriction and then an active subscription for the same
        // sku; each one shows a toast and stops before any billing call.
        if(AppUtils.isAgeRestricted()){
            AppUtils.showToast(activity, "purchase not allowed due to age restrictions.");
            return;
        }

        if (SubscriptionSupport.instance.hasActiveSubscription(sku)) {
            AppUtils.showToast(activity, "This product is an active subscription");
            return;
        }

        // The network check is tagged with the sku and started before the purchase is launched.
        NetworkChecker.getInstance().checkAndRun(activity, "subscript:" + sku);

        BillingManager.getInstance().launchPurchase(activity, sku);
    }

}
