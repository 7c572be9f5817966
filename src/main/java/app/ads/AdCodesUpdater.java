/*
 * Picks ad codes and the ads-enabled flag for AdManager at most once per second, then shows the
 * banner in the given layout on the UI thread.
 */
package app.ads;

import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.LinearLayout;

import app.core.AppUtils;

import com.weldania.chesstime.activity.BaseActivity;

class AdCodesUpdater implements Runnable {
    final BaseActivity activity;
    final LinearLayout layout;

    AdCodesUpdater(BaseActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        // lastCodeFetch is shared static state, so a run within one second of the last fetch goes
        // straight to showing the banner.
        if (AdManager.lastCodeFetch < (System.currentTimeMillis() - DateUtils.SECOND_IN_MILLIS)) {
            AdManager.lastCodeFetch = System.currentTimeMillis();
            String adCodes = AppUtils.getProperty("acodes2", "XX=1");

            String adCodesLocal = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("acodes2", "XX=1");

            String codesSource = "prop";


            // The longer code string wins; when lengths are equal, as with both defaults, the
            // shared-preferences value is used and tagged "shared".
            if (adCodesLocal.length() >= adCodes.length()) {
                codesSource = "shared";
                adCodes = adCodesLocal;
            }

            // only AdMob is used while consent is required
            AdManager.setAdCodes(AdManager.getInstance(activity).getConsent().isConsentRequired()? "A3=10" : adCodes, codesSource);
            // A missing preference counts as "Y", so ads stay enabled by default.
            boolean adsEnabled = "Y".equals(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("ac_smimg", "Y"));
            AdManager.setAdsEnabled(adsEnabled);

        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from showBanner is printed and swallowed so it does not escape the
                // UI-thread task.
                try {
                    AdManager.showBanner(activity, layout);

                } catch (Exception e) {
                    System.out.println("Error: " + e);
                }
            }
        });

    }
}
