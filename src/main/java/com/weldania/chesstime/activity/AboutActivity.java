package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.AppUtils;

import com.weldania.reversi.core.R;

/**
 * Shows the app's name and version, with links to the disclaimer, the dashboard and the
 * diagnostics.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setFieldText(R.id.appnameversion, AppUtils.getAppNameVersion(this));
    }

    public void diagnostics(View view) {
        startScreen(UtilityActivity.class);
    }
}
