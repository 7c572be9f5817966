/*
 * Shows the two premium subscription prices and starts purchases. onCreate initializes
 * BillingManager before connectToStore, which loads both product details on a background thread.
 * That thread then posts showPrices to the UI thread. The buy buttons pass fixed product IDs to
 * StoreManager. onActivityResult forwards purchase results to StoreManager so that it can complete
 * the purchase flow.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.core.AppLog;
import app.core.AppUtils;

import com.weldania.reversi.core.R;

import billing.StoreManager;

import playbilling.BillingManager;
import playbilling.SkuDetails;

public class StoreActivity extends BaseActivity {

	/**
	 * Both products stay null until connectToStore's thread has fetched them.
	 */
	private SkuDetails monthlyProduct = null;
	private SkuDetails annualProduct = null;
	private int storeState = 0;
	
	private void connectToStore () {
		final StoreActivity activity = this;
		// The product lookups run off the UI thread. Anything that touches views is posted back
		// with runOnUiThread.
		Runnable r = new Runnable () {
			@Override
			public void run () {
				monthlyProduct = StoreManager.getInstance ().getProductDetails ("com.chesstime.premium.m1");
				annualProduct = StoreManager.getInstance ().getProductDetails ("com.chesstime.m12");
				
				if (!StoreManager.getInstance ().canPurchase (
						activity) || monthlyProduct == null || annualProduct == null) {
					// When BillingManager has recorded an error, the toast shows that error.
					// Otherwise a generic message is shown.
					if (BillingManager.getInstance ().lastError.length() > 0) {
						AppUtils.showToast (activity, "Unable to open the store: " +
								BillingManager.getInstance ().lastError);
					} else {
						AppUtils.showToast (activity, "Having a problem connecting to the store, please try later");
					}
					removeLoadingView ();
				}
				
				// showPrices is posted even after a failure; it returns early when the monthly
				// product is missing.
				activity.runOnUiThread (new Runnable () {
					@Override
					public void run () {
						activity.showPrices ();
					}        
				});
			}
		};
		Thread t = new Thread (r);
		t.start ();
	}

	private void showPrices () {
		if (monthlyProduct == null) {
			return;
		}
	    monthlyProduct.refresh ();
		// The prices are shown as the product price followed by a per-month or per-year suffix.
		setFieldText (R.id.premium_monthly, monthlyProduct.getPrice () + " / month");
		setFieldText (R.id.premium_annual, annualProduct.getPrice () + " / year");
	}
	
	public boolean isAdSupported () {
		return false;
	}
	
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// Passes the result on to StoreManager, which handles the purchase flow's result.
		StoreManager.getInstance ().onActivityResult (requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {    
	    super.onCreate (savedInstanceState);
		AppLog.logVerbose ("TAG", "onCreate");
	    
	    setContentView (R.layout.store);
	    
	    AppLog.logEvent ("Store loading");
	    
	    BillingManager.getInstance ().initialize (this);
	    
	    connectToStore ();
	}

	@Override public void disclaimer (View view) { startScreen (DisclaimerActivity.class); }
	
	public void buyMonthly (View view) {
		StoreManager.getInstance ().purchase (this, "com.chesstime.premium.m1");
	}
	
	public void buyAnnual (View view) {
		StoreManager.getInstance ().purchase (this, "com.chesstime.m12");
	}

	/**
	 * Calls StoreManager's onStoreCreated again, which reruns its store start-up handling for this
	 * activity.
	 */
	public void restore (View view) {
		StoreManager.getInstance ().onStoreCreated (this);
	}

	public void privacy (View view) {
		Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://app.example/Privacy-Policy.php"));
		startActivity (i);
	}
}
