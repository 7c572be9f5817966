/*
 * Shows the stored ad consent text and a button that opens the consent tool, and switches between
 * that view and an alternative text depending on whether ad tracking is limited. The text is
 * refreshed on create and on every resume, so changes made in the consent tool appear after
 * returning.
 */
package com.weldania.chesstime.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import app.ads.AdManager;
import app.callback.ApiRequest;
import app.callback.ResultListener;
import app.consent.ConsentManager;
import app.core.ServerResponse;
import app.listener.DataLoadListener;

import com.weldania.reversi.core.R;

public class ConsentActivity extends BaseActivity implements DataLoadListener, ResultListener {
    private void refreshConsentString() {
        AdManager.getInstance(this).getConsent().getConsentString();

        String consentStr = AdManager.getInstance(this).getConsent().getConsentText();

        setFieldText(R.id.constent_string, consentStr);
    }

    /**
     * True shows the lattext field and hides the consent text and the tool button; false does the
     * reverse.
     */
    public void setConsentVisible(boolean visible) {
        setFieldHidden(R.id.lattext, !visible);
        setFieldHidden(R.id.constent_string, visible);
        setFieldHidden(R.id.open_consent_tool, visible);
    }

    @Override
    public void onResponse(ServerResponse response, ApiRequest request) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.consent);
        // the strings name the click handler methods of this activity
        setFieldOnClick(R.id.togames, "togames");
        setFieldOnClick(R.id.open_consent_tool, "open");

        AdManager.getInstance(this).getConsent().register(this);

        refreshConsentString();

        // consent and activity are final so that the anonymous background task can capture them.
        final ConsentManager consent = AdManager.getInstance(this).getConsent();
        final ConsentActivity activity = this;
        // consent.isAdTrackingLimited runs off the main thread; its result is applied to the views in
        // onPostExecute, on the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return consent.isAdTrackingLimited(activity);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                activity.setConsentVisible(result);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshConsentString();
    }

    /**
     * Clears the shown text once the tool opens; onResume fills it in again.
     */
    public void open(View view) {
        AdManager.getInstance(this).getConsent().openConsentTool(this);
        setFieldText(R.id.constent_string, "");
    }

    public void togames(View view) {
        goHome();
    }

    public void visit_store(View view) {
        startScreen(StoreActivity.class);
    }
}
