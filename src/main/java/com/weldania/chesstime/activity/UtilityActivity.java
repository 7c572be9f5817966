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

/**
 * Diagnostics screen showing device, app, subscription, country, network and ad details.
 */
public class UtilityActivity extends BaseActivity implements ResultListener {
	
	private static int dayMillis = 24 * 3600 * 1000;

	@Override
	public void onResponse (ServerResponse res, ApiRequest request) {}
	
	public void AdHistory (View view) {
		AdManager.getInstance (this).showHistory (this);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		setContentView (R.layout.utility);
		
		// Both views open the same ad history handler.
		setClickHandler (R.id.adhistory2, "AdHistory");
		setClickHandler (R.id.adhistory, "AdHistory");
		
		if (AppUtils.isAdHistoryAllowed (this)) {
			hideView (R.id.adhistory);
		}

		setViewVisible (R.id.showAd, ! AppUtils.isAdsAllowed(this));
		
		setText (R.id.appnameversion, AppUtils.getAppNameVersion (this));
		setText (R.id.androidmodel, Build.MODEL);
		setText (R.id.androidbrand, Build.BRAND);
		// Shows the SDK level, the build increment and, in parentheses, the release name.
		setText (R.id.androidsdk, Build.VERSION.SDK + " " + Build.VERSION.INCREMENTAL + " (" + Build.VERSION.RELEASE + ")");
		setText (R.id.density, "" + getResources ().getDisplayMetrics ().density);
		setText (R.id.densityDPI, "" + getResources ().getDisplayMetrics ().densityDpi);
		setText (R.id.screenSize, "W:" + getResources ().getDisplayMetrics ().widthPixels + ", H:" + getResources ().getDisplayMetrics ().heightPixels);
		// The fraction is dropped by the cast.
		setText (R.id.birthage, "" + (int)AppUtils.getBirthAge ());

		setText (R.id.subscription, ServerAccountSupport.instance.buildReport (this));
		
		// Three country sources are shown side by side: the one captured by MainApplication, the
		// locale's, and the one applied by AppUtils.
		String middleOfNetworkTime = MainApplication.getCountryCode ();
		String localeTime = Locale.getDefault ().getCountry ();
		String appliedCountry = AppUtils.getAppliedCountryCode ();
		
		setText (R.id.country_code, "Init:" + middleOfNetworkTime + ", Locale:" + localeTime + ", Applied:" + appliedCountry);
		
		int plainRequestCount = ChessClient.getInstance ().getPlainRequestCount ();
		int authorizedRequestCount = ChessClient.getInstance ().getAuthRequestCount ();
		int courtesyRequestCount = ChessClient.getInstance ().getServerDataCount ();
		
		// H, S and SD are the plain, authorized and server-data request counts, in that order.
		setText (R.id.networkCounters, "H:" + plainRequestCount + " S:" + authorizedRequestCount + " SD:" + courtesyRequestCount);

		if (AppUtils.isAdsAllowed (this)) {
			setText (R.id.adid, AdManager.getInstance (this).getAdId ());
		} else {
			hideView (R.id.adid);
		}
		
		// The interstitial debug views start hidden.
		hideView (R.id.intertitle);
		hideView (R.id.interstitial);
		
		if (AppUtils.isAdsAllowed (this) && !AppUtils.isAdHistoryAllowed (this)) {
			setViewVisible (R.id.intertitle, false);
			setViewVisible (R.id.interstitial, false);
			setText (R.id.interstitial, AdManager.getInstance (this).getDebugInfo (this));
		}
	}
	
	@Override
	protected void onStart () {
		super.onStart ();
	}

	
	
	/**
	 * If no interstitial is ready, this only starts loading one. A later tap shows it.
	 */
	public void showAd (View view) {
		if (AdManager.getInstance (this).isReady (this)) {
			AdManager.getInstance (this).showInterstitial (this);
		} else {
			AdManager.getInstance (this).loadInterstitial (this);
		}
	}
}
