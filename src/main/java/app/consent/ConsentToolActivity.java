/*
 * Shows the consent screen, stores the user's answer through the consent object of the shared
 * AdManager, and closes. agree and refuse take a View, the form a layout click handler needs.
 * Leaving by the back key stores nothing, so ConsentManager.register opens the screen again later.
 */
package app.consent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.ads.AdManager;

import com.weldania.reversi.core.R;

/**
 * The consent tool: the user agrees to personalised ads or refuses them, and the choice is kept
 * by the ConsentManager.
 */
public class ConsentToolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_tool);
    }

    public void agree(View view) {
        AdManager.getInstance(this).getConsent().setChoice(true);
        finish();
    }

    public void refuse(View view) {
        AdManager.getInstance(this).getConsent().setChoice(false);
        finish();
    }
}
