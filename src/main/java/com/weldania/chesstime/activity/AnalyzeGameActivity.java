/*
 * Lets the user move, add, promote and remove pieces freely on a board, and step back and forth
 * through the positions that result. Each edit reported through the ChatStore callbacks is stored
 * by recordPosition as a new entry in positions, and showMove redraws the board and the
 * captured-piece panel for one index. moveIndex is the position shown and maxMoveIndex the last
 * one reachable by going forward; a new edit made after stepping back cuts the forward range at
 * the new entry. onPause writes the history to the game's ClockInfo, and onResume reads it back
 * unless a board string came in the intent.
 */
package com.weldania.chesstime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import app.ads.AdManager;
import app.chess.BoardTheme;
import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.Square;
import app.core.AppLog;
import app.core.AppUtils;
import app.info.ClockInfo;
import app.game.Game;
import app.listener.ChatStore;

import com.weldania.chesstime.board.AnalyzeChessBoardView;
import com.weldania.chesstime.board.ChessAnalyzeCapPieceView;
import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeGameActivity extends BaseActivity implements ChatStore {

    private AnalyzeChessBoardView chessBoardView;
    private ChessAnalyzeCapPieceView capturedPiecesView;

    private int moveIndex = 0, maxMoveIndex = 0;
    /**
     * History of board states, one List<PieceOnSquare> per index, with entry 0 as the starting
     * board. An entry may hold a marker with a null square naming an added piece; showMove counts
     * that piece as captured but does not draw it.
     */
    private List positions = new ArrayList();
    private Game game = null;
    /**
     * Set once a board string from the intent has been loaded, so that onResume keeps that board
     * instead of restoring the saved history.
     */
    private boolean boardFromIntent = false;
    /**
     * Square passed to choosePiece, kept for the dialog click handlers that place the chosen piece
     * there later.
     */
    private Square selectedSquare = null;

    /**
     * Returns a new list of new PieceOnSquare objects for the same pieces, with each square looked
     * up again by name, so the board view and the stored history do not share the list or its
     * entries. Every entry needs a non-null square because its name is read; showMove strips the
     * null-square markers before calling this. A clone that differs from its source is only logged
     * and is still kept.
     */
    private List<PieceOnSquare> cloneMoves(List<PieceOnSquare> list) {
        List<PieceOnSquare> clones = new ArrayList<>();

        for (PieceOnSquare piece : list) {
            Square oldSquare = piece.getSquare();
            PieceOnSquare clone = new PieceOnSquare(piece.getPiece(), Square.lookup(oldSquare.name()));

            if (!clone.equals(piece)) {
                AppLog.logWarning("AnalyzeGameActivity",
                        "Clone not same: " + clone + " not same as: " + piece);
            }
            clones.add(clone);
        }

        return clones;
    }


    /**
     * Reads the serialized Game from the "game" extra, which must be present. An optional "board"
     * extra replaces the game's pieces before the views receive them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        Piece.loadImages(this);
        BoardTheme.refreshBoardImages(this);

        game = (Game) getIntent().getExtras().getSerializable("game");
        String analyzeStr = null;
        if (getIntent().getExtras().containsKey("board")) {
            // Concatenating with "" turns a null extra into the text "null", so analyzeStr is
            // non-null whenever the key exists.
            analyzeStr = "" + getIntent().getExtras().getString("board");
            game.setBoardPieces(Game.parsePieces(analyzeStr));
        }

        setContentView(R.layout.analyzegame);

        findViewById(R.id.game_layout);
        chessBoardView = findViewById(R.id.an_chess_board);
        capturedPiecesView = findViewById(R.id.chess_cap_pieces);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.game_layout);
        AdManager.getInstance(this).loadBanner(this, contentLayout);


        chessBoardView.setChatStore(this);
        chessBoardView.setGame(game);

        // Seeds history index 0 with a copy of the starting board, so later edits in the view
        // cannot change it.
        positions.add(cloneMoves(game.getBoardPieces()));
        moveIndex = 0;
        onSelectionCleared();

        updateNavigationButtons();

        setActionBarTitle(getString(R.string.analyze) + " " + game.getOpponentName());

        // With a board from the intent, the history is rebuilt from it and shown at index 0, and
        // the flag stops onResume from loading an older saved history over it.
        if (analyzeStr != null) {
            doReset(null);
            boardFromIntent = true;
        }
    }

    /**
     * Keeps the entries that have a square and drops the null-square markers added by
     * onPiecesChanged, so only pieces on the board are drawn. The input list is left as it is.
     */
    private List<PieceOnSquare> removeCapturedPieces(List<PieceOnSquare> pieces) {
        List<PieceOnSquare> valid = new ArrayList<>();

        for (PieceOnSquare piece : pieces) {
            if (piece.getSquare() != null) {
                valid.add(piece);
            } else {
                AppLog.logWarning("AnalyzeGameActivity",
                        "Captured piece removed from the board: " + piece);
            }
        }
        return valid;
    }

    /**
     * Returns the piece of the first null-square marker in a position, or null if there is none.
     */
    private Piece findAddedPiece(List<PieceOnSquare> pieces) {
        for (PieceOnSquare piece : pieces) {
            if (piece.getSquare() == null) {
                return piece.getPiece();
            }
        }
        return null;
    }

    /**
     * Saves the whole history, the shown index and the forward limit to the game's ClockInfo
     * before the activity pauses, so onResume can return to the same place.
     */
    @Override
    protected void onPause() {

        List<String> allMoves = new ArrayList<>();

        for (List<PieceOnSquare> moves : (List<List<PieceOnSquare>>) positions) {
            boolean pieceAdded = false;
            StringBuilder sb = new StringBuilder();

            // Each position becomes comma-separated square=code pairs such as
            // "<square>=<code>,<square>=<code>". A marker's null square is written as the text
            // "null" by string concatenation.
            for (PieceOnSquare ps : moves) {
                if (pieceAdded) {
                    sb.append(",");
                }
                sb.append(ps.getSquare() + "=" + ps.getPiece().code);
                pieceAdded = true;
            }

            allMoves.add(sb.toString());
        }

        ClockInfo clockInfo = game.getClockInfo(this);
        clockInfo.setMoveIndex(moveIndex);
        clockInfo.setMaxMoveIndex(maxMoveIndex);
        clockInfo.setPositions(allMoves);

        clockInfo.save(this);
        super.onPause();
    }


    @Override
    protected void onResume() {

        // The help button is hidden whenever the layout has a prompt field.
        if (findViewById(R.id.prompt) != null) {
            hideField(R.id.helpButton);
        }

        // showCaptured is the "analyzeShowCaptured" preference, true by default; when it is false
        // the captured-pieces panel is hidden.
        boolean showCaptured = PreferenceManager.getDefaultSharedPreferences(
                this).getBoolean("analyzeShowCaptured", true);

        setFieldHidden(R.id.chess_cap_pieces_panel, !showCaptured);

        if (chessBoardView != null) {
            chessBoardView.invalidate();
        }

        if (!boardFromIntent) {
            try {
                ClockInfo clockInfo = game.getClockInfo(this);

                List<String> movesRecap = clockInfo.getPositions();

                // An empty saved list leaves the history built in onCreate in place.
                if (movesRecap.size() > 0) {
                    positions.clear();
                    for (String str : movesRecap) {
                        positions.add(Game.parsePieces(str));
                    }

                    // The saved indices are used as they are, so they must lie within the restored
                    // list for showMove to find the entry.
                    moveIndex = clockInfo.getMoveIndex();
                    maxMoveIndex = clockInfo.getMaxMoveIndex();

                    showMove(moveIndex);
                }
            } catch (Exception ex) {
                // A failure while reading or showing resets the history to the single starting
                // position at index 0. positions is cleared first because the loop may have added
                // entries before it failed.
                AppLog.logWarning("ChessTime", "Analyze onResume failed: " + ex.getMessage());
                moveIndex = 0;
                maxMoveIndex = 0;
                positions.clear();
                positions.add(cloneMoves(game.getBoardPieces()));
            }
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.analyze_menu, menu);

        chessBoardView.clearSelection();
        return true;
    }

    /**
     * The rotate item shows the revert label while board rotation is enabled, and the normal label
     * otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (AnalyzeChessBoardView.isBoardRotateEnabled(this)) {
            setMenuText(menu, R.id.rotateboard, getResources().getString(
                    R.string.rotateboardRevert));
        } else {
            setMenuText(menu, R.id.rotateboard, getString(R.string.rotateboard));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Help and options fall through to the superclass after acting, while email and rotate return
     * at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            showAlertMessage(getString(R.string.analyze_instr1));
        }

        if (item.getItemId() == R.id.options) {
            startScreen(GamePreferenceActivity.class);
        }

        if (item.getItemId() == R.id.email) {
            return emailScreen(R.id.an_chess_board);
        }

        if (item.getItemId() == R.id.rotateboard) {
            chessBoardView.toggleBoardRotation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Offers four promotion choices and builds the new piece in the color of the given piece.
     * Positions 0 to 3 of items match the switch cases, so the array and the switch must change
     * together.
     */
    private void showPromotionDialog(final Piece piece) {

        final String[] items = {"Queen", "Rook", "Knight", "Bishop"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Promote Pawn");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                AppUtils.logEvent("You promoted to: " + items[item]);
                Piece promoted = null;

                switch (item) {
                    case 0:
                        promoted = Piece.of(Piece.Type.QUEEN, piece.color);
                        break;
                    case 1:
                        promoted = Piece.of(Piece.Type.ROOK, piece.color);
                        break;
                    case 2:
                        promoted = Piece.of(Piece.Type.KNIGHT, piece.color);
                        break;
                    case 3:
                        promoted = Piece.of(Piece.Type.BISHOP, piece.color);
                        break;
                }

                // Places the piece on the square stored by choosePiece, then records and shows the
                // new position.
                List<PieceOnSquare> pieces = chessBoardView.placePiece(
                        selectedSquare, promoted);
                recordPosition(pieces);
                // recordPosition has already moved moveIndex to the new entry, so this shows the
                // position just stored.
                showMove(moveIndex);
            }
        });
        builder.show();
    }

    /**
     * Lets the user put any of ten pieces on the selected square. Positions 0 to 4 give the dark
     * (black) queen, rook, knight, bishop and pawn, and 5 to 9 give the same pieces in light
     * (white).
     */
    private void showAddPieceDialog() {

        final String[] items = {"Dark Queen", "Rook", "Knight", "Bishop", "Pawn", "Light Queen", "Rook", "Knight", "Bishop",
                "Pawn"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The fixed labels are replaced by localized strings at the same positions, so the switch
        // below still maps by index.
        items[0] = getString(R.string.dark_queen);
        items[1] = getString(R.string.rook);
        items[2] = getString(R.string.knight);
        items[3] = getString(R.string.bishop);
        items[4] = getString(R.string.pawn);

        items[5] = getString(R.string.light_queen);
        items[6] = getString(R.string.rook);
        items[7] = getString(R.string.knight);
        items[8] = getString(R.string.bishop);
        items[9] = getString(R.string.pawn);

        builder.setTitle(getString(R.string.add_piece));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                AppUtils.logEvent("You promoted to: " + items[item]);
                Piece promoted = null;
                switch (item) {
                    case 0:
                        promoted = Piece.BLACK_QUEEN;
                        break;
                    case 1:
                        promoted = Piece.BLACK_ROOK;
                        break;
                    case 2:
                        promoted = Piece.BLACK_KNIGHT;
                        break;
                    case 3:
                        promoted = Piece.BLACK_BISHOP;
                        break;
                    case 4:
                        promoted = Piece.BLACK_PAWN;
                        break;

                    case 5:
                        promoted = Piece.WHITE_QUEEN;
                        break;
                    case 6:
                        promoted = Piece.WHITE_ROOK;
                        break;
                    case 7:
                        promoted = Piece.WHITE_KNIGHT;
                        break;
                    case 8:
                        promoted = Piece.WHITE_BISHOP;
                        break;
                    case 9:
                        promoted = Piece.WHITE_PAWN;
                        break;
                }

                List<PieceOnSquare> pieces = chessBoardView.placePiece(selectedSquare, promoted);
                recordPosition(pieces);
                showMove(moveIndex);
            }
        });
        builder.show();
    }

    /**
     * Called through the ChatStore interface. A non-null piece opens the promotion dialog, which
     * keeps that piece's color; null opens the full add-piece dialog. The square is stored first
     * because the dialogs place the piece later, from their click handlers.
     */
    @Override
    public void choosePiece(Square square, Piece piece) {

        selectedSquare = square;

        hideField(R.id.removePanel);
        showField(R.id.game_bottom_panel);
        onSelectionCleared();

        if (piece != null) {
            showPromotionDialog(piece);
        } else {
            showAddPieceDialog();
        }
    }

    @Override
    public List getLegalMovesFrom(Square square) {
        return game.getLegalMovesFrom(square);
    }

    /**
     * Restores the idle state: the select prompt is shown, the remove panel hidden and the bottom
     * panel shown. onPieceSelected swaps the two panels.
     */
    @Override
    public void onSelectionCleared() {
        setFieldText(R.id.prompt, getString(R.string.analyze_select_piece));
        hideField(R.id.removePanel);
        showField(R.id.game_bottom_panel);
    }

    @Override
    public void onPieceSelected(final PieceOnSquare piece) {
        showField(R.id.removePanel);
        hideField(R.id.game_bottom_panel);
    }

    /**
     * Records an edit from the board view as a new position. A non-null added piece is appended as
     * a null-square marker to the list that was passed in, since updatedPieces is that same list.
     */
    @Override
    public void onPiecesChanged(List moves, Piece added) {
        List<PieceOnSquare> updatedPieces = moves;
        if (added != null) {
            updatedPieces.add(new PieceOnSquare(added, null));
        }
        recordPosition(updatedPieces);
        showMove(moveIndex);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Stores the board left after removing the selected piece as a new position and shows it.
     */
    public void removePiece(View v) {
        recordPosition(chessBoardView.removeSelectedPiece());
        showMove(moveIndex);
    }

    /**
     * Back is enabled above index 0 and forward below maxMoveIndex. For example, at index 2 with a
     * limit of 4 both are enabled, and at index 4 only back is.
     */
    private void updateNavigationButtons() {
        setFieldEnabled(R.id.resetButton, true);
        setFieldEnabled(R.id.backButton, moveIndex > 0);
        setFieldEnabled(R.id.fwdButton, moveIndex < maxMoveIndex);
    }

    /**
     * Draws one position and rebuilds the captured panel from every marker at or before it. For
     * example, with markers in positions 1 and 3 and index 2, only the piece from position 1 is
     * shown as captured.
     */
    private void showMove(int index) {
        moveIndex = index;
        chessBoardView.clearSelection();

        List<PieceOnSquare> moves = removeCapturedPieces((List<PieceOnSquare>) positions.get(moveIndex));
        moves = cloneMoves(moves);
        chessBoardView.setPieces(moves);

        List<Piece> captured = new ArrayList<>();
        for (int i = 0; i < positions.size() && i <= moveIndex; i++) {

            List<PieceOnSquare> prevMoves = (List<PieceOnSquare>) positions.get(i);
            Piece piece = findAddedPiece(prevMoves);

            if (piece != null) {
                captured.add(piece);
            }
        }

        if (capturedPiecesView != null) {
            capturedPiecesView.setPieces(captured);
        }
        updateNavigationButtons();
    }

    /**
     * Moves to the next index and makes it the last reachable one, so later entries stay in the
     * list but cannot be reached going forward. With moveIndex at most the last index, the new
     * index is either the list size (appended) or an existing slot (overwritten). For example,
     * with five entries at index 1, entry 2 is replaced and forward stops there. It does not
     * redraw; callers call showMove.
     */
    public void recordPosition(List<PieceOnSquare> pieces) {
        moveIndex = ++moveIndex;
        maxMoveIndex = moveIndex;
        if (positions.size() <= moveIndex) {
            positions.add(pieces);
        } else {
            positions.set(moveIndex, pieces);
        }
    }

    /**
     * Ignored while the board view reports it is busy, and at index 0.
     */
    public void doBack(View v) {
        if (!chessBoardView.isBusy()) {
            if (moveIndex >= 1) {
                showMove(moveIndex - 1);
            }
        }
    }

    /**
     * Ignored while the board view is busy, or at the forward limit.
     */
    public void doForward(View v) {
        if (!chessBoardView.isBusy()) {
            if (moveIndex < maxMoveIndex) {
                showMove(moveIndex + 1);
            }
        }
    }

    public void doHelp(View v) {
        showAlertMessage(getString(R.string.select_piece_to_move));
    }

    /**
     * Drops the whole history, reseeds index 0 from the game's pieces and shows it. onCreate also
     * calls it with a null view for an intent board.
     */
    public void doReset(View v) {
        positions.clear();
        positions.add(cloneMoves(game.getBoardPieces()));
        maxMoveIndex = 0;
        showMove(0);
    }

    public void doRotate(View v) {
        chessBoardView.toggleBoardRotation();
    }

    public void dropPiece(View v) {
        chessBoardView.clearSelection();
    }


    /**
     * Returns a new list of the positions from 0 up to the shown index and leaves later entries
     * out. The position lists inside it are the stored objects themselves.
     */
    @Override
    public List getPositions() {
        List chatList = new ArrayList();
        for (int i = 0; i <= moveIndex; i++) {
            chatList.add((List<PieceOnSquare>) positions.get(i));
        }
        return chatList;
    }

    @Override
    public boolean isOptionsVisible() {
        return false;
    }

    public boolean showLogoutItem() {
        return false;
    }

    @Override
    public boolean isBillingEnabled() {
        return false;
    }

    public boolean showNewGameItem() {
        return false;
    }

    @Override
    public boolean isFriendsVisible() {
        return false;
    }

    public boolean showRefreshItem() {
        return false;
    }

    @Override
    public boolean isAccountVisible() {
        return false;
    }

    @Override
    public boolean isHelpVisible() {
        return false;
    }

}
