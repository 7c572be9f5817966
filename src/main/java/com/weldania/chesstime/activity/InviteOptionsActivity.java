/*
 * Configures and sends a game invitation in one of four modes taken from the "m" intent extra:
 * open invite (0), invite by name (1), rematch (2) and invite by email (3). onCreate fills the
 * per-move time spinner from MoveTimeLimit options, preselects an entry, then shows or hides
 * fields for the mode. The send button calls sendInvite, which reads the chosen time and
 * checkboxes, builds the request type for the mode and runs it in a RequestTask with this activity
 * as listener. A successful response finishes the screen with a result. The mode field set in
 * onCreate steers modeName, sendInvite and the layout.
 */
package com.weldania.chesstime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.core.AppUtils;
import app.core.ChessClient;
import app.core.MoveTimeLimit;
import app.core.NetworkChecker;
import app.core.ServerResponse;
import app.adapters.MoveTimeSpinnerAdapter;
import billing.ServerAccountSupport;
import app.callback.EmailInviteRequest;
import app.callback.ApiRequest;
import app.callback.InviteRequest;
import app.callback.PlayerInviteRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

import com.weldania.reversi.core.R;

import java.util.Iterator;
import java.util.List;

public class InviteOptionsActivity extends BaseActivity implements ResultListener {

    /**
     * Request code passed to startScreenForResult in recentGames and matched again in
     * onActivityResult.
     */
    private static final int SELECT_RECENT_OPPONENT = 1;

    private String playerName = null;
    /**
     * MoveTimeLimit items backing the time spinner; sendInvite indexes this list by the spinner
     * selection, so it must be the same list given to the adapter.
     */
    private List timeOptions = null;
    Spinner timeSpinner = null;
    private int mode = 0;

    /**
     * Maps the mode to a label; any other value yields "unknown:" plus the number, e.g. mode 5
     * gives "unknown:5".
     */
    private String modeName() {
        if (mode == 1) return "name";
        if (mode == 3) return "email";
        if (mode == 0) return "open";
        if (mode == 2) return "rematch";
        return "unknown:" + mode;
    }

    /**
     * Restores the last used time by comparing each option's display name with the string saved
     * under "last_time_set_str". cnt tracks the position, and the loop stops at the first match.
     * If nothing matches, the spinner keeps its current selection.
     */
    private void selectSavedTime(Spinner spinner, List options) {
        String nameTime = AppUtils.getStringPref("last_time_set_str", "");
        int cnt = 0;

        for (Iterator it = options.iterator(); it.hasNext(); cnt++) {
            MoveTimeLimit mt = (MoveTimeLimit) it.next();
            if (mt.getName(this).equals(nameTime)) {
                spinner.setSelection(cnt);
                break;
            }
        }
    }

    public void sendInvite() {
        if (mode == 1) {
            // Only invite-by-name reads the name from the edit box. A rematch keeps the name taken
            // from the "rpn" extra in onCreate.
            playerName = getFieldText(R.id.invitePlayerNameEdit);
        }

        // The selected item id is used as a position into timeOptions, so the adapter's ids must
        // line up with list positions.
        long spos = timeSpinner.getSelectedItemId();
        int sec = ((MoveTimeLimit) timeOptions.get((int) spos)).getSeconds();

        // The name is saved before the token check, so the choice is remembered even when the
        // invite is refused below.
        AppUtils.setStringPref("last_time_set_str", ((MoveTimeLimit) timeOptions.get((int) spos)).getName(this));
        // Without a ChessClient token, only times of at least 86400 seconds (one day) pass. For
        // example, 3600 seconds shows the toast and sends nothing.
        if (ChessClient.getInstance().getToken() == null && sec < 86400) {
            showToast("It appears notifications is not support on this device. Please select 1 or more days per move.");
            return;
        }
        ApiRequest apiRequest = null;
        if (mode == 0) {
            boolean otherPrem = getFieldChecked(R.id.other_premium_players);

            // Asking for premium opponents from a non-premium account opens the store instead, and
            // no request is sent.
            if (otherPrem && !ServerAccountSupport.instance.isPremium()) {
                openStore();
                NetworkChecker.getInstance().checkAndRun(this, "store.from.invite.screen");
                closeDialogs();
                return;
            }
            apiRequest = new InviteRequest(sec, getFieldChecked(R.id.likeplayers),
                    getFieldChecked(R.id.rated_game),
                    getFieldChecked(R.id.country_game),
                    getFieldChecked(R.id.allowAnalyzer),
                    otherPrem);

        } else if (mode == 3) {
            // The email is taken exactly as typed; nothing is checked here.
            String email = getFieldText(R.id.invitePlayerEMailEdit);
            apiRequest = new EmailInviteRequest(email, sec,
                    getFieldChecked(R.id.rated_game),
                    getFieldChecked(R.id.allowAnalyzer));

        } else {
            // mode 1 (invite by name) or mode 2 (rematch)
            boolean maxTime = getFieldChecked(R.id.maxtime);
            // playerName comes from the edit box in mode 1 and from the intent extra in mode 2.
            apiRequest = new PlayerInviteRequest(playerName, sec,
                    getFieldChecked(R.id.rated_game),
                    getFieldChecked(R.id.allowAnalyzer),
                    maxTime);
        }
        // The activity is both the context and the listener, so the outcome arrives in onResponse.
        new RequestTask(this, apiRequest, this).start();
    }

    /**
     * With maxtime checked, the game timer panel is shown and the note panel hidden; unchecked
     * reverses both. The note text is rewritten on every call.
     */
    public void applyMaxTimeVisibility() {
        boolean mt = getFieldChecked(R.id.maxtime);

        setFieldHidden(R.id.game_timer_panel, !mt);
        setFieldHidden(R.id.max_time_note_panel, mt);
        String maxTimeNote = "Please note that the player you invite with max time must have you as a Friend. This is too allow very long times to help reduce game timeouts.";
        setFieldText(R.id.max_time_note, maxTimeNote);
    }

    /**
     * Any callback closes the screen, whatever the action id.
     */
    @Override
    public void onCallback(Object param, int actionId) {
        finish();
    }

    @Override
    public void onResponse(ServerResponse response, ApiRequest request) {
        // A failed response leaves the screen open so the user can change the settings.
        if (response.isOk()) {
            Bundle extras = new Bundle();
            extras.putString("type", modeName());
            finishWithResult();
        }
    }

    public void fastGames(View v) {
        AppUtils.openFastGames(this);
    }

    /**
     * Only the recent-opponent request with RESULT_OK copies the returned "name" extra into the
     * name field. Other results are just printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Result: " + requestCode + "   " + resultCode);
        if (requestCode == SELECT_RECENT_OPPONENT && resultCode == Activity.RESULT_OK) {
            System.out.println("Data: " + data.getExtras());
            System.out.println("Data: " + data.getExtras().getString("name"));
            setFieldText(R.id.invitePlayerNameEdit, data.getExtras().getString("name"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_options);

        // Rated is checked and maxtime is hidden by default; the mode branches below adjust from
        // here.
        setFieldChecked(R.id.rated_game, true);
        hideField(R.id.maxtime);

        timeSpinner = (Spinner) findViewById(R.id.secpermove);
        // The intent must carry extras. A missing "m" key reads as 0, which is an open invite.
        mode = getIntent().getExtras().getInt("m");
        setFieldChecked(R.id.allowAnalyzer, true);

        if (mode == 0) {
            timeOptions = MoveTimeLimit.getOptions(true);

            ArrayAdapter<MoveTimeLimit> adapter = new MoveTimeSpinnerAdapter(this, timeOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeSpinner.setAdapter(adapter);
            // The first option is the default, and selectSavedTime overrides it when the saved
            // name is found.
            timeSpinner.setSelection(0);
            selectSavedTime(timeSpinner, timeOptions);
            setFieldChecked(R.id.rated_game, true);

            hideField(R.id.invitebyemail);
            hideField(R.id.playername);
            setFieldText(R.id.invitetitle, getString(R.string.open_invite_setup));

        } else if (mode == 2) {
            // A rematch first preselects the option whose seconds equal the "rm" extra. The saved
            // time applied afterwards takes precedence when it matches.
            timeOptions = MoveTimeLimit.getOptions(false);
            ArrayAdapter<MoveTimeLimit> adapter = new MoveTimeSpinnerAdapter(this, timeOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeSpinner.setAdapter(adapter);

            int cnt = 0;
            long deftime = getIntent().getExtras().getLong("rm");
            Iterator it = timeOptions.iterator();
            while (it.hasNext()) {
                MoveTimeLimit mt = (MoveTimeLimit) it.next();
                if (mt.getSeconds() == deftime) {
                    timeSpinner.setSelection(cnt);
                    break;
                }
                cnt++;
            }
            selectSavedTime(timeSpinner, timeOptions);

            hideField(R.id.country_game);
            // Rated, opponent name and analyzer flags are copied from the "rr", "rpn" and "ra"
            // extras.
            setFieldChecked(R.id.rated_game, getIntent().getExtras().getBoolean("rr"));
            playerName = getIntent().getExtras().getString("rpn");
            setFieldChecked(R.id.allowAnalyzer, getIntent().getExtras().getBoolean("ra"));

            hideField(R.id.invitebyemail);
            showField(R.id.playername);
            setFieldText(R.id.playername, playerName);
            hideField(R.id.other_premium_players);
            hideField(R.id.other_premium_players_panel);
            setFieldText(R.id.invitetitle, getString(R.string.invite_player_1));
            hideField(R.id.likeplayers);

        } else if (mode == 1) {
            timeOptions = MoveTimeLimit.getOptions(false);

            ArrayAdapter<MoveTimeLimit> adapter = new MoveTimeSpinnerAdapter(this, timeOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeSpinner.setAdapter(adapter);
            // The default is the middle-ish entry; for example, 8 options give index 3.
            timeSpinner.setSelection(timeOptions.size() / 2 - 1);
            selectSavedTime(timeSpinner, timeOptions);

            hideField(R.id.invitebyemail);
            hideField(R.id.country_game);
            hideField(R.id.playername);
            showField(R.id.invitebyplayer);
            hideField(R.id.other_premium_players);
            hideField(R.id.other_premium_players_panel);
            setFieldText(R.id.invitetitle, getString(R.string.invite_by_player_1));
            hideField(R.id.likeplayers);

        } else if (mode == 3) {
            timeOptions = MoveTimeLimit.getOptions(false);

            ArrayAdapter<MoveTimeLimit> adapter = new MoveTimeSpinnerAdapter(this, timeOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeSpinner.setAdapter(adapter);
            timeSpinner.setSelection(timeOptions.size() / 2 - 1);
            selectSavedTime(timeSpinner, timeOptions);

            showField(R.id.invitebyemail);
            hideField(R.id.country_game);
            hideField(R.id.playername);
            hideField(R.id.invitebyplayer);
            hideField(R.id.other_premium_players);
            hideField(R.id.other_premium_players_panel);
            setFieldText(R.id.invitetitle, getString(R.string.invite_by_player_1));
            hideField(R.id.likeplayers);
        }

        // Both handlers are empty; the selection is read only when the invite is sent.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });

        Button sendBtn = (Button) findViewById(R.id.invite_button);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before sending so it doesn't cover any toast or dialog.
                AppUtils.hideKeyboard(view.getContext(), view);
                sendInvite();
            }
        });

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
    }

    /**
     * View handler that reapplies the panel visibility when the maxtime checkbox changes.
     */
    public void onMaxtimeChange(View v) {
        applyMaxTimeVisibility();
    }

    /**
     * Opens the recent-opponent picker; the chosen name arrives in onActivityResult under
     * SELECT_RECENT_OPPONENT.
     */
    public void recentGames(View v) {
        startScreenForResult(RecentOpponentActivity.class, SELECT_RECENT_OPPONENT);
    }
}
