/*
 * Builds the options list from the preferences XML resource; the platform saves each change, and
 * nothing here reads the values or reacts to them.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;

import com.weldania.reversi.core.R;

/**
 * The options screen: edits the default shared preferences that the other screens read when they
 * resume.
 */
public class GamePreferenceActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
