/*
 * List screen that shows the game's moves in a ListView instead of a board. On each refresh from
 * the base class it builds a MoveListAdapter from the game's moves, the merged board list and the
 * game.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ads.AdManager;

import com.weldania.reversi.core.R;

import java.util.List;

import adapters.MoveListAdapter;

public class MoveListActivity extends MoveHistoryAbstractActivity {
    private ListView moveListView;

    @Override
    String getBoard() {
        // If analysis is started from this screen, the intent carries a null board.
        return null;
    }

    @Override
    protected int getBoardViewId() {
        // Does not exist. No chessboard
        return 0;
    }

    @Override
    public void refreshMoves() {
        List moves = getGame().getMoves();
        // A new adapter replaces the old one on every refresh rather than updating it.
        final MoveListAdapter adapter = new MoveListAdapter(this, moves, getMoveList(), getGame());
        moveListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.movelist);

        moveListView = (ListView) findViewById(R.id.moveList);

        // Banner ads
        LinearLayout layout = (LinearLayout) findViewById(R.id.game_list_layout);
        AdManager.getInstance(this).loadBanner(this, layout);
    }

}
