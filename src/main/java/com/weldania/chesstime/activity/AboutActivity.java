/*
 * Inflates the about layout and sets only the app name and version text, once at creation.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;

import app.core.AppUtils;

import com.weldania.reversi.core.R;

/**
 * Shows the app's name and version, with links to the disclaimer and the dashboard.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setFieldText(R.id.appnameversion, AppUtils.getAppNameVersion(this));
    }
}
