/*
 * Screen with two actions: accept starts the reward through AdCodeStore.startReward and closes,
 * while notNow only closes and leaves the reward unused.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.ads.AdCodeStore;

import com.weldania.reversi.core.R;

/**
 * Offers the reward that came with the game list; accepting it starts the ad-free period that the
 * game list then counts down.
 */
public class AcceptRewardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_reward);
    }

    public void accept(View view) {
        AdCodeStore.startReward(this);
        finish();
    }

    public void notNow(View view) {
        finish();
    }
}
