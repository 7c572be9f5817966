/*
 * Shows a leaderboard of all players or only premium players, chosen by the "PLAYERBOARD" extra,
 * with a global, country or region scope. createFallbackData fetches data from a URL built from
 * the board type and scope. processData splits the response into a global section and a local
 * section of ranked Friend entries, sets the position text, and fills the scope spinner labels
 * once. populateRows turns the current section into list rows with group headers and scrolls near
 * the user's own entry, while goGlobal and goLocal switch sections. Choosing another scope stores
 * it and reloads. Tapping a player in the local section offers a mode 2 invite through
 * InviteOptionsActivity.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.adapters.MoveTimeSpinnerAdapter;
import app.adapters.ListItem;
import app.adapters.PlayerListAdapter;
import billing.ServerAccountSupport;
import app.core.AppLog;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Friend;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class LeaderBoardActivity extends ASyncActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private ListView leaderList;
    private long totalUsers;
    /**
     * Index 0 is the global section and index 1 the local one; this stays null until the first
     * processData, and goGlobal and goLocal check for that.
     */
    private List sections = null;
    private int sectionIndex = 0;
    private BoardType boardType = BoardType.ALL;
    private long userPosition;
    private Friend selectedPlayer = null;
    /**
     * Rows shown in the list, header rows included; onItemClick indexes this list by click
     * position, so it must stay the adapter's backing list.
     */
    List rows = new ArrayList();
    ListItem ownRow = null;
    /**
     * -1 when the user's own entry isn't in the current section.
     */
    int ownRowIndex = 0;
    Spinner scopeSpinner;
    List scopeLabels = null;
    ArrayAdapter scopeAdapter = null;
    BoardScope scope = BoardScope.Global;
    String country = null;
    String region = null;
    /**
     * The country, region and spinner labels are taken only from the first response after
     * creation.
     */
    boolean labelsLoaded = false;
    /**
     * A selection of the index already in use is ignored, including position 0 when the spinner
     * first reports it.
     */
    int lastScopeIndex = 0;

    enum BoardType {
        ALL, PREMIUM
    }

    enum BoardScope {
        Global, Country, Region
    }

    /**
     * Only mode and name are passed, so InviteOptionsActivity reads its other rematch extras as
     * defaults (0 for "rm", false for "rr" and "ra").
     */
    private void inviteSelectedPlayer() {
        Intent intent = new Intent(this, InviteOptionsActivity.class);
        intent.putExtra("m", 2);
        intent.putExtra("rpn", selectedPlayer.getName());
        safeStartActivity(this, intent);
    }

    // Logs the call and skips a null intent.
    public static void safeStartActivity(BaseActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public String getScreenTitle() {
        if (boardType == BoardType.PREMIUM) {
            return getString(R.string.leaders_title_premium);
        }
        return getString(R.string.leaders_title);
    }

    public boolean usesOptionsMenu() {
        return false;
    }

    @Override
    public String getCacheKey() {
        return "";
    }

    @Override
    public String getCacheTag() {
        // The tag differs per scope and board type, e.g. "LeaderBoard:Country.PREMIUM".
        return ("LeaderBoard:" + scope + "." + boardType.name());
    }

    @Override
    public int getCacheVersion() {
        return 60;
    }

    @Override
    public void processData(ServerResponse rdata) {
        // Both sections are rebuilt from scratch on every response.
        this.sections = new ArrayList();

        BoardSection globalSection = new BoardSection();
        globalSection.isLocal = false;
        // Global ranks start at 1; local ranks start at the server's "localStart".
        globalSection.startRank = 1;
        globalSection.loadEntries(rdata.optList("result"));
        sections.add(globalSection);

        if (!labelsLoaded) {
            country = (String) rdata.valueAt("country");
            region = (String) rdata.valueAt("region");

            List labels = new ArrayList();
            labels.add(getString(R.string.world));
            // A region label is added only after a country label, so spinner positions stay 0
            // world, 1 country, 2 region, as onItemSelected expects.
            if (country != null) {
                labels.add(country + ": " + getString(R.string.country) + "     ");

                if (region != null) {
                    labels.add("Region: " + region);
                }
            }

            scopeLabels = labels;
            ArrayAdapter<String> adapter = new MoveTimeSpinnerAdapter(this, scopeLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            scopeSpinner.setAdapter(adapter);

            labelsLoaded = true;
        }

        BoardSection localSection = new BoardSection();
        localSection.isLocal = true;
        localSection.startRank = rdata.getInt("localStart", 1);
        localSection.loadEntries(rdata.optList("local"));
        sections.add(localSection);

        boolean hasLocal = localSection.entries.size() > 0;

        // Both values read as -1 when the response omits them.
        totalUsers = rdata.getLong("totusers", -1);
        userPosition = rdata.getLong("userpos", -1);

        // The local/global switch panel is hidden when the local list is empty. For non-premium
        // users on the premium board it is always hidden.
        setFieldHidden(R.id.localGlobalPanel, !hasLocal);

        boolean prov = rdata.getBoolean("prov", false);

        // Precedence: a non-premium user on the premium board sees the join prompt first, then
        // provisional players see the not-rated text, and only then is the position shown.
        if (boardType == BoardType.PREMIUM && !ServerAccountSupport.instance.isPremium()) {
            setFieldText(R.id.positionText, getString(R.string.join_premium));
            setFieldHidden(R.id.localGlobalPanel, true);

        } else if (prov) {
            setFieldText(R.id.positionText, getString(R.string.not_rated_yet));

        } else if (totalUsers < 1000000) {
            setFieldText(R.id.positionText, getString(R.string.your_position, userPosition, totalUsers));

        } else {
            // Above a million users, the total is shown in millions with one decimal. For example,
            // 2,345,678 / 100000.0 = 23.46, which rounds to 23, and 23 / 10.0 gives 2.3.
            double num = Math.round(totalUsers / 100000.0) / 10.0;
            setFieldText(R.id.positionText, getString(R.string.your_position_mil, userPosition, num));
        }
        // Each new response switches back to the global section.
        sectionIndex = 0;
        populateRows();
    }

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public ServerResponse createFallbackData() {
        String url = null;
        try {
            // The premium URL is the default and is replaced for the ALL board. The enum name is
            // appended, e.g. "/juser/leaders2?scope=Region".
            url = "/juser/leadersPremium?scope=" + scope;
            if (boardType == BoardType.ALL) {
                url = "/juser/leaders2?scope=" + scope;
            }
            updateTabButtons();
            return ChessClient.getInstance().sendGetWithRetry(url);

        } catch (Throwable th) {
            AppLog.logError("Leader", "Error: " + th, th);
        }
        return null;
    }

    public void populateRows() {
        updateTabButtons();
        rows.clear();
        ownRow = null;
        ownRowIndex = -1;
        // Starting from an empty group adds a header before the first entry whose group is
        // non-empty, and again at each later group change.
        String group = "";

        Iterator it = ((BoardSection) sections.get(sectionIndex)).entries.iterator();
        while (it.hasNext()) {
            // ownRowIndex is the own entry's position in rows, header rows included.
            Friend entry = (Friend) it.next();
            if (!entry.getGroup().equals(group)) {
                group = entry.getGroup();
                ListItem header = new ListItem(entry.getDisplayName(LeaderBoardActivity.this));
                this.rows.add(header);
            }
            ListItem row = new ListItem(entry);
            if (entry.getId() == ChessClient.getInstance().getUserId()) {
                ownRow = row;
                // Read before the add, so it equals the index the own row receives.
                ownRowIndex = rows.size();
            }
            rows.add(row);
        }

        PlayerListAdapter adapter = new PlayerListAdapter(this, rows);
        leaderList.setAdapter(adapter);

        if (ownRowIndex > -1) {
            // The own row is kept about four rows below the top; for example, index 10 selects
            // position 6. Indexes 0 to 4 are selected directly.
            if (ownRowIndex > 4) {
                leaderList.setSelection(ownRowIndex - 4);
            } else {
                leaderList.setSelection(ownRowIndex);
            }
        }
    }

    /**
     * The button of the current section is disabled with white text, and the other is enabled with
     * gray text. sectionIndex is read when the runnable runs, not when it is posted.
     */
    public void updateTabButtons() {
        // Posted to the main thread's Looper, since createFallbackData calls this from a
        // background thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sectionIndex == 0) {
                    setFieldEnabled(R.id.btnGlobal, false);
                    setFieldEnabled(R.id.btnLocal, true);
                    setFieldTextColor(R.id.btnLocal, android.R.color.darker_gray);
                    setFieldTextColor(R.id.btnGlobal, android.R.color.white);
                } else {
                    setFieldEnabled(R.id.btnGlobal, true);
                    setFieldEnabled(R.id.btnLocal, false);
                    setFieldTextColor(R.id.btnLocal, android.R.color.white);
                    setFieldTextColor(R.id.btnGlobal, android.R.color.darker_gray);
                }
            }
        }, 0);
    }

    /**
     * Does nothing until the first data has arrived.
     */
    public void goGlobal(View view) {
        if (sections == null) {
            return;
        }
        sectionIndex = 0;
        populateRows();
    }

    public void goLocal(View view) {
        if (sections == null) {
            return;
        }
        sectionIndex = 1;
        populateRows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String boardTypeName = getIntent().getExtras().getString("PLAYERBOARD");
        // The extra must exactly match a BoardType name; otherwise valueOf throws.
        boardType = BoardType.valueOf(boardTypeName);

        setContentView(R.layout.leader_list);

        leaderList = (ListView) findViewById(R.id.leaderList);
        leaderList.setOnItemClickListener(this);

        scopeSpinner = (Spinner) findViewById(R.id.scopeSpinner);

        // The spinner stays empty until processData supplies the labels.
        scopeLabels = new ArrayList();

        ArrayAdapter<String> adapter = new MoveTimeSpinnerAdapter(this, scopeLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinner.setAdapter(adapter);
        scopeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int rowNum, long id) {
        // Taps act only in the local section. Rows where isPlain is true are skipped, and tapping
        // your own entry does nothing.
        if (sectionIndex == 1) {
            ListItem row = (ListItem) rows.get(rowNum);
            if (!row.isPlain()) {
                selectedPlayer = (Friend) row.getPayload();
                if (ChessClient.getInstance().getUserId() == selectedPlayer.getId()) {
                    return;
                }

                view.showContextMenu();
                // Yes starts the invite screen for the selected player; No just closes the dialog.
                showQuestionMessage(getString(R.string.invite_to_game) + ": " + selectedPlayer.getName(), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        inviteSelectedPlayer();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        if (lastScopeIndex == i) {
            return;
        }
        lastScopeIndex = i;

        // Positions above 2 leave the scope unchanged but still trigger a reload.
        switch (i) {
            case 0:
                scope = BoardScope.Global;
                break;
            case 1:
                scope = BoardScope.Country;
                break;
            case 2:
                scope = BoardScope.Region;
                break;
        }
        reload(false);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }

    private static class BoardSection {
        boolean isLocal;
        int startRank;
        List entries = null;

        /**
         * Ranks run consecutively from startRank; for example, startRank 5 with three entries
         * gives ranks 5, 6 and 7. The list must not be null.
         */
        public void loadEntries(List list) {
            int rank = startRank - 1;
            entries = new ArrayList();

            for (Object o : list) {
                Friend fr = new Friend((Map) o);
                rank = rank + 1;
                fr.setRank(rank);
                entries.add(fr);
            }
        }
    }

}
