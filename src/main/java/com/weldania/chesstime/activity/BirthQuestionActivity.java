/*
 * Takes a birth year from a text field, checks it, stores it as 31 December of that year and
 * closes the screen.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.core.AppUtils;

import com.weldania.reversi.core.R;

import java.io.IOException;
import java.util.Calendar;

/**
 * Asks the user for their birth year.
 */

public class BirthQuestionActivity extends BaseActivity {

    /**
     * Non-numeric or empty input gives -1, which the range check in setMonthYear then rejects.
     */
    private int parseEditYear(int editId) {
        try {

            return Integer.parseInt(getFieldText(editId));
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public String getAppTitle() {
        return getString(R.string.agescreen);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.birthday);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (AppUtils.getBirthYear() > 0) {
            setFieldText(R.id.editYear, "" + AppUtils.getBirthYear());
        }
    }

    /**
     * A year below 1900 or above AppUtils.getMaxBirthYear() is dropped without any message.
     */
    public void setMonthYear(View v) throws IOException {
        if (v != null) {
            AppUtils.hideKeyboard(v.getContext(), v);
        }

        int year = parseEditYear(R.id.editYear);
        if (year < 1900 || year > AppUtils.getMaxBirthYear()) {
            return;
        }

        Calendar c = Calendar.getInstance();
        // Non-lenient mode makes getTime throw on an invalid date instead of rolling it over.
        c.setLenient(false);
        int month = Calendar.DECEMBER, day = 31;
        c.set(year, month, day, 0, 0);

        try {
            c.getTime();
        } catch (Exception ex) {
            showAlertMessage("Please enter a valid year");

            return;
        }

        // Calendar months count from zero, so DECEMBER plus one stores month 12.
        AppUtils.setBirthDate(year, month + 1, day);

        finish();
    }
}
