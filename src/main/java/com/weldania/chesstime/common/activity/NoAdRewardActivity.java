/*
 * Shows the no_ad_reward layout and finishes when close is called, with nothing else to do.
 */
package com.weldania.chesstime.common.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

/**
 * Shown instead of the reward when no rewarded ad is available; the user can only close it.
 */
public class NoAdRewardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_ad_reward);
    }

    /**
     * The View parameter lets a layout's onClick attribute name this method; finishing returns to
     * the screen below.
     */
    public void close(View view) {
        finish();
    }
}
