/*
 * Board screen for stepping through a game's history one move at a time. moveIndex is the single
 * cursor: -1 is the starting position and i is the board after move i. The seek bar mirrors it as
 * moveIndex + 1, from 0 to the number of moves. The first, prior, next and last buttons and the
 * seek bar all change moveIndex, then updateButtons, updateBoard and updateMoveInfo redraw from
 * it. Those methods read the board string from the inherited move list and the move details from
 * the game's moves at the same index, and refreshMoves, called once boards are merged, jumps to
 * the last move.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.core.AppUtils;

import app.ads.AdManager;

import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.board.ChessCapPieceView;
import com.weldania.reversi.core.R;

import java.util.List;

import app.game.Game;

import app.chess.Move;
import app.chess.Piece;
import app.chess.Square;

import app.listener.ChatCallback;

@SuppressLint("ResourceAsColor")
public class MoveHistoryBoardActivity extends MoveHistoryAbstractActivity implements SeekBar.OnSeekBarChangeListener, ChatCallback {
    private ChessCapPieceView capPieceView;
    private ImageView capturedImage;
    private int moveIndex = 0;
    private SeekBar seekBar = null;

    @Override
    String getBoard() {
        // Gives the analyzer the board after the shown move by reading the move list at moveIndex
        // directly.
        return (String) getMoveList().get(moveIndex);
    }

    @Override
    protected int getBoardViewId() {
        return R.id.chess_board;
    }

    private void updateButtons() {
        List moves = getGame().getMoves();
        // Next is enabled up to the second-to-last move and prior until the start position; with 3
        // moves, next works from index -1 to 1 and prior from 0 to 2.
        setFieldEnabled(R.id.next, moveIndex < moves.size() - 1);
        setFieldEnabled(R.id.prior, moveIndex > -1);
    }

    private void updateMoveInfo() {
        Move lastMove;
        Game game = getGame();

        // The captured-pieces view takes a move count, so index 2 (the third move) becomes 3 and
        // the start position becomes 0.
        capPieceView.setMoveIndex(moveIndex+1);
        if (moveIndex >= 0) {
            lastMove = (Move) game.getMoves().get(moveIndex);
        }else {
            // At the start position there is no last move, so the move number, check state,
            // notation and captured image are all cleared.
            setFieldText(R.id.movecount, "");
            setFieldText(R.id.gamestate, "");
            setFieldText(R.id.lastmovedesc, "");
            capturedImage.setImageBitmap(null);
            return;
        }
        setFieldText(R.id.movecount, "" + AppUtils.formatMoveNumber(moveIndex));
        if (lastMove.isCheck()) {
            setFieldText(R.id.gamestate, getString(R.string.check_));
            setFieldTextColor(R.id.gamestate, R.attr.waiting);
        } else {
            setFieldText(R.id.gamestate, "");
        }
        String move = lastMove.notation();
        Bitmap moveImage = null;

        // The captured image shows the taken piece's bitmap, or is cleared with null when the move
        // captured nothing.
        Piece capPiece = lastMove.getCapturedPiece();
        if(capPiece != null) {
            moveImage = capPiece.getBitmap();
        }
        setFieldText(R.id.lastmovedesc, move);
        capturedImage.setImageBitmap(moveImage);
        return;
    }

    public void first(View view) {
        moveIndex = -1;
        updateButtons();
        updateBoard();
        // Setting progress also fires onProgressChanged when the value changes, which maps 0 back
        // to moveIndex -1 and redraws.
        seekBar.setProgress(0);
    }

    @Override
    public void onTapWhileOfferPending() {
    }

    public void last(View view) {
        moveIndex = getGame().getMoves().size() - 1;
        updateButtons();
        updateBoard();
        seekBar.setProgress(moveIndex+1);
    }

    @Override
    public void onMove(Piece piece, Square from, Square to) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamemoves);
        AppUtils.applyScreenSettings(this);
        setFieldOnClick(R.id.first, "first");
        setFieldOnClick(R.id.prior, "prior");
        setFieldOnClick(R.id.next, "next");
        setFieldOnClick(R.id.last, "last");

        LinearLayout layout = (LinearLayout) findViewById(R.id.game_layout);
        AdManager.getInstance(this).loadBanner(this, layout);

        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(this);

        capturedImage = (ImageView) findViewById(R.id.capPieceImg);
        capPieceView = (ChessCapPieceView) findViewById(R.id.chess_cap_pieces);
        capPieceView.setCallback(this);

        setActionBarTitle(getString(R.string.move_history));
    }

    private boolean shouldShowCapturedPieces() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, and landscape always shows captured pieces regardless
        // of it.
        boolean isChecked = settings.getBoolean("showCapturedPieces",true);
        if(AppUtils.isLandscape(this)){
            isChecked = true;
        }
        return isChecked;
    }

    private void updateBoard() {
        // Any exception while drawing is swallowed, which also skips updateMoveInfo and leaves the
        // labels from the previous position.
        try {
            final ChessBoardView cbv = (ChessBoardView) findViewById(R.id.chess_board);
            cbv.setClickable(false);
            cbv.setGame(getGame());
            // Before the first move the board is drawn from this fixed opening layout instead of
            // the move list.
            cbv.setPosition(moveIndex >= 0 ? (String) getMoveList().get(moveIndex)
                    : "A8=BR,B8=BN,C8=BB,D8=BQ,E8=BK,F8=BB,G8=BN,H8=BR," + //$NON-NLS-1$
                            "A7=BP,B7=BP,C7=BP,D7=BP,E7=BP,F7=BP,G7=BP,H7=BP," + //$NON-NLS-1$
                            "A2=WP,B2=WP,C2=WP,D2=WP,E2=WP,F2=WP,G2=WP,H2=WP," + //$NON-NLS-1$
                            "A1=WR,B1=WN,C1=WB,D1=WQ,E1=WK,F1=WB,G1=WN,H1=WR"); //$NON-NLS-1$

            if(moveIndex < 0){
                // The start position gets -900 as its selected index, while moves use moveIndex +
                // 1 as in updateMoveInfo.
                cbv.setSelectedIndex(-900);
            } else {
                cbv.setSelectedIndex(moveIndex+1);
            }
            // The board is display-only here, and drag state left from the previous position is
            // cleared before the new one is shown.
            cbv.setInteractive(false);

            cbv.clearDrag();
            cbv.setDragEnabled(true);

            updateMoveInfo();
        } catch (Exception e) {
        }
    }

    @Override
    public void refreshMoves() {
        List moves = getGame().getMoves();
        // Refresh always lands on the last move, and the seek bar max equals the move count so
        // progress can reach moveIndex + 1.
        moveIndex = moves.size() - 1;

        capPieceView.setGame(this.getGame());
        capPieceView.invalidate();
        seekBar.setMax(moves.size());

        updateButtons();
        updateBoard();

        // Move the seek bar to the end after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
                // The seek bar must be changed on the UI thread, so the worker only sleeps 10 ms
                // and then posts the update back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(moves.size());
                    }
                });
            }
        }).start();
    }

    public void next(View view) {
        ++moveIndex;
        updateButtons();
        updateBoard();

        // Progress is kept at moveIndex + 1; if it changes, onProgressChanged recomputes the same
        // index and redraws again.
        seekBar.setProgress(moveIndex+1);
    }

    public void pageclick(View view) {
    }

    public void prior(View view) {
        --moveIndex;
        updateButtons();
        updateBoard();

        seekBar.setProgress(moveIndex+1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress p maps to moveIndex p - 1, so 0 is the start position and the max (the move
        // count) is the last move; this runs for user drags and for setProgress calls alike.
        moveIndex = progress - 1;
        updateButtons();
        updateBoard();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyScreenSettings(this);

        // The panel is first shown, then hidden again only in portrait when captured pieces are
        // turned off.
        setFieldHidden(R.id.game_bottom_panel2,false);
        boolean showCaptured = shouldShowCapturedPieces();
        if(!AppUtils.isLandscape(this)){
            setFieldHidden(R.id.game_bottom_panel2,!showCaptured);
        }

    }

}
