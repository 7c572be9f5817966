/*
 * Checks that every checkbox option on the options screen shows its default when nothing was
 * chosen, and that ticking sort by move deadline reorders the main game list. DEFAULTS pairs each
 * preference key with its expected checked state, and games() reads the game ids in list order
 * from the main screen's adapter. The order before and after the option is compared on the same
 * three games, with a move sent first so that their deadlines differ.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.ListItem;
import app.core.ChessClient;
import app.game.Game;

@RunWith(RobolectricTestRunner.class)
public class GamePreferenceActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The options the screens read, with the defaults they read when nothing was chosen. */
    private static final Object[][] DEFAULTS = {
            {"smartLandscape", false}, {"screenWake", true}, {"showGamesMoveTimeout", false},
            {"allowNudge", true}, {"showCapturedPieces", true}, {"showTempMove", true},
            {"reverseMovePrompt", false}, {"analyzeShowCaptured", true}, {"showLegalMoves", true},
            {"showLastMove", true}, {"showCoordinates", false}, {"showClassicMoves", true},
            {"boardRotate", false}, {"keepKeyboardOpen", true}, {"sortFriendsByRating", false},
            {"playNotificationClick", true}, {"vibratePhone", false}, {"flashLights", false},
            {"autoRemoveNotification", false}, {"darkTheme", false}, {"inlineChat", true}};

    @Test
    public void optionsShowTheDefaultsAndTheGameListSortsByMoveDeadlineWhenAsked() throws Exception {
        StandIn.login("alice");
        // alice moves in 1001, so bob's deadline there comes after carol's in 1002
        Map move = new HashMap();
        move.put("from", "G1");
        move.put("to", "F3");
        // The move is posted straight through the client rather than through the game screen, so
        // only the server's deadlines change before the list is loaded.
        ChessClient.getInstance().sendPost("/jgame/move/1001", move);
        ChessTimeMain main = StandIn.home("alice");
        // Unsorted, the list is in game id order.
        assertEquals("[1001, 1002, 1003]", games(main).toString());

        StandIn.tap(main, "Options");
        GamePreferenceActivity options = StandIn.next(main);
        for (Object[] pref : DEFAULTS) {
            assertEquals((String) pref[0], pref[1], ((CheckBoxPreference) options.findPreference((String) pref[0])).isChecked());
        }
        assertEquals("ZWHITE", ((ListPreference) options.findPreference("flashLightsColor")).getValue());
        StandIn.tap(options, "Sort by move deadline");

        // The sort choice is read when the game list loads, so a new main screen is opened and
        // waited on until its loading indicator goes away.
        StandIn.tap(main, "Games");
        ChessTimeMain next = StandIn.next(main);
        StandIn.waitFor(() -> !next.loadingShown);
        // Sorted by deadline, 1002 moves ahead of 1001, and the finished game 1003 stays last.
        assertEquals("[1002, 1001, 1003]", games(next).toString());
    }

    private static List<Long> games(ChessTimeMain main) {
        ListView list = main.findViewById(R.id.gameList);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object payload = ((ListItem) list.getAdapter().getItem(i)).getPayload();
            // Rows whose payload is not a Game are skipped, so the returned list holds game ids
            // only.
            if (payload instanceof Game) {
                ids.add(((Game) payload).getId());
            }
        }
        return ids;
    }
}
