/*
 * Shared base for move-history screens. It takes the game from the launching intent and asks the
 * server for the boards after the ones already stored for that game. It appends those boards to
 * the game's stored BoardInfo and hands the full board list to the subclass through setMoveList
 * and refreshMoves. createFallbackData builds the request and processData merges its reply, while
 * subclasses supply the board sent to the analyzer, the view id used for screen capture, and how
 * the moves are drawn. The options menu handles emailing, help, analysis and screen capture before
 * falling back to the superclass menu.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.core.AppUtils;
import app.core.ChessClient;
import app.core.KeyCache;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.game.Game;

import app.info.BoardInfo;

public abstract class MoveHistoryAbstractActivity extends ASyncActivity {
    private Game currentGame = null;
    /**
     * Starts as an empty list rather than null, so getMoveList returns a usable empty list before
     * the first reply is processed.
     */
    private List moveList = Collections.EMPTY_LIST;

    abstract String getBoard();

    public Game getGame() {
        return currentGame;
    }

    protected abstract int getBoardViewId();

    private void startAnalyzer() {
        // Analysis is refused with a toast while the game is still running, unless the game allows
        // abort.
        if (!currentGame.isComplete() && !currentGame.allowsAbort()) {
            AppUtils.showToast(this, getString(R.string.not_allowed_analyzer));
            return;
        }

        // Any failure while building or starting the intent is swallowed, so the menu tap then
        // does nothing.
        try {
            Intent intent = new Intent(this, AnalyzeGameActivity.class);
            intent.putExtra("game", currentGame);
            intent.putExtra("board", getBoard());
            startActivityLogged(this, intent);
        } catch (Exception e) {
        }
    }

    /**
     * Writes a fixed debug line, then starts the intent from the given activity; a null intent is
     * ignored.
     */
    public static void startActivityLogged(BaseActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras with a serializable "game" entry, and the game is
        // set before super.onCreate so getGame is already filled when the superclass setup runs.
        setGame((Game) getIntent().getExtras().getSerializable("game"));
        // A reply holds only the boards after those stored for its game, so a new screen replays
        // none: it fetches what is newer than its own game's stored boards.
        KeyCache.getInstance().remove(getCacheKey());
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public synchronized void reload(boolean restart) {
        // A restart reload is dropped; only plain reloads reach the superclass.
        if (restart) {
            return;
        }
        super.reload(restart);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        boolean gameComplete = false;

        // If currentGame is null the exception is caught and gameComplete stays false, so the
        // email item stays hidden.
        try {
            gameComplete = currentGame.isComplete();
        } catch (Exception e) {
            // Game not set or game not found
        }
        menu.findItem(R.id.emailgame).setVisible(gameComplete);

        return true;
    }

    private void emailGame() {
        AppUtils.emailGame(this, currentGame);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.emailgame) {
            emailGame();
            return true;
        }

        // Help does not return, so after the alert the checks below still run and the item finally
        // reaches super.onOptionsItemSelected.
        if (item.getItemId() == R.id.help) {
            showAlertMessage(getString(R.string.move_history_instr));
        }
        if (item.getItemId() == R.id.analyze) {
            startAnalyzer();
            return true;
        }

        if (item.getItemId() == R.id.emailImage) {
            return emailScreen(getBoardViewId());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getCacheKey() {
        return "CACHE_MOVELIST";
    }

    public List getMoveList() {
        return moveList;
    }

    public void setMoveList(List list) {
        moveList = list;
    }

    public void setGame(Game game) {
        currentGame = game;
    }

    @Override
    public void processData(ServerResponse data) {
        // Only boards newer than the stored ones arrive here; an empty list skips the merge and
        // save, but the stored boards are still passed on and redrawn.
        List newBoardList = data.listAt("boards");

        BoardInfo boardInfo = getGame().getGameBoardInfo(this);
        if (newBoardList.size() > 0) {
            // Example: 5 stored boards and a reply of 2 give 7, which are written back and saved
            // so the next request starts after them.
            List currentBoards = new ArrayList(Arrays.asList(boardInfo.getBoards()));
            for (Object next : newBoardList) {
                currentBoards.add((String) next);
            }

            boardInfo.setBoards((String[]) currentBoards.toArray(new String[]{}));
            boardInfo.save(this);
        }

        setMoveList(Arrays.asList(boardInfo.getBoards()));
        refreshMoves();
    }

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public ServerResponse createFallbackData() {
        // The next board number is one past the stored count, so with 5 stored boards the request
        // ends in "/6" and only later boards come back.
        int nextids = getGame().getGameBoardInfo(this).getBoards().length + 1;
        return ChessClient.getInstance().sendGetWithRetry("/jgame/boardHistory/" + getGame().getId() + "/" + nextids);
    }

    public abstract void refreshMoves();
}
