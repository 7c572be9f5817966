/*
 * Builds a diagnostics screen with app version, device and display details, user age, subscription
 * report, country codes, network request counters and ad information. All values are read once in
 * onCreate and written into text fields, so the screen shows a snapshot taken when it opened.
 * Ad-related fields are shown or hidden according to AppUtils.isAdsAllowed and isAdHistoryAllowed.
 * The AdHistory and showAd button handlers call AdManager.
 */
package com.weldania.chesstime.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.ads.AdManager;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;

import com.weldania.chesstime.MainApplication;
import com.weldania.reversi.core.R;

import java.util.Locale;

import app.callback.ApiRequest;
import app.callback.ResultListener;

import billing.ServerAccountSupport;

public class UtilityActivity extends BaseActivity implements ResultListener {
	
	private static int dayMillis = 24 * 3600 * 1000;

	@Override
	public void onResponse (ServerResponse res, ApiRequest request) {}
	
	/**
	 * Both ad history buttons are wired to this handler in onCreate, and it opens AdManager's
	 * mediation debugger.
	 */
	public void AdHistory (View view) {
		AdManager.getInstance (this).showMediationDebugger (this);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		setContentView (R.layout.utility);
		
		setFieldOnClick (R.id.adhistory2, "AdHistory");
		setFieldOnClick (R.id.adhistory, "AdHistory");
		
		// The adhistory button is hidden when ad history is allowed; adhistory2 stays visible in
		// either case.
		if (AppUtils.isAdHistoryAllowed (this)) {
			hideField (R.id.adhistory);
		}

		setFieldHidden (R.id.showAd, ! AppUtils.isAdsAllowed());
		
		setFieldText (R.id.appnameversion, AppUtils.getAppNameVersion (this));
		setFieldText (R.id.androidmodel, Build.MODEL);
		setFieldText (R.id.androidbrand, Build.BRAND);
		setFieldText (R.id.androidsdk, Build.VERSION.SDK + " " + Build.VERSION.INCREMENTAL + " (" + Build.VERSION.RELEASE + ")");
		setFieldText (R.id.density, "" + getResources ().getDisplayMetrics ().density);
		setFieldText (R.id.densityDPI, "" + getResources ().getDisplayMetrics ().densityDpi);
		setFieldText (R.id.screenSize, "W:" + getResources ().getDisplayMetrics ().widthPixels + ", H:" + getResources ().getDisplayMetrics ().heightPixels);
		setFieldText (R.id.birthage, "" + (int)AppUtils.getUserAge ());

		setFieldText (R.id.subscription, ServerAccountSupport.instance.buildReport (this));
		
		// Three country codes are shown side by side: the one from MainApplication at start-up,
		// the device locale's, and the one AppUtils applies.
		String initCountry = MainApplication.getCountryCode ();
		String localeCountry = Locale.getDefault ().getCountry ();
		String appliedCountry = AppUtils.getAppliedCountryCode ();
		
		setFieldText (R.id.country_code, "Init:" + initCountry + ", Locale:" + localeCountry + ", Applied:" + appliedCountry);
		
		// Shown as "H:" plain requests, "S:" authorized requests and "SD:" server data count, all
		// taken from the ChessClient singleton.
		int plainRequestCount = ChessClient.getInstance ().getPlainRequestCount ();
		int authorizedRequestCount = ChessClient.getInstance ().getAuthRequestCount ();
		int serverDataCount = ChessClient.getInstance ().getServerDataCount ();
		
		setFieldText (R.id.networkCounters, "H:" + plainRequestCount + " S:" + authorizedRequestCount + " SD:" + serverDataCount);

		if (AppUtils.isAdsAllowed ()) {
			setFieldText (R.id.adid, AdManager.getInstance (this).getAdvertisingId ());
		} else {
			hideField (R.id.adid);
		}
		
		// Both interstitial fields start hidden. They are shown only when ads are allowed and ad
		// history is not, and then the field is filled with the ad load info.
		hideField (R.id.intertitle);
		hideField (R.id.interstitial);
		
		if (AppUtils.isAdsAllowed () && !AppUtils.isAdHistoryAllowed (this)) {
			setFieldHidden (R.id.intertitle, false);
			setFieldHidden (R.id.interstitial, false);
			setFieldText (R.id.interstitial, AdManager.getInstance (this).getAdLoadInfo (this));
		}
	}
	
	@Override
	protected void onStart () {
		super.onStart ();
	}

	
	
	/**
	 * Shows the interstitial if one is ready. Otherwise it only starts loading one, so nothing is
	 * shown on that tap.
	 */
	public void showAd (View view) {
		if (AdManager.getInstance (this).isAdReady (this)) {
			AdManager.getInstance (this).showAdIfEnabled (this);
		} else {
			AdManager.getInstance (this).loadInterstitial (this);
		}
	}
}
