/*
 * Turns taps into edits. onTouchEvent maps a tap to a square, then selects a piece, moves the
 * selected one, or asks the ChatStore to choose a piece for an empty square. Each edit builds a
 * fresh list from the shown pieces and passes it to the store through onPiecesChanged. While the
 * store chooses a piece, pendingSquare and pendingPieces carry the move, and placePiece builds the
 * list with the chosen piece. squareRect maps squares to pixels for both drawing and hit-testing.
 */
package com.weldania.chesstime.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.List;

import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.PlayerColor;
import app.chess.Square;
import app.listener.ChatStore;

/**
 * Board of the analysis and board-setup screens. It draws like ChessBoardView, but any piece may
 * go to any square. The board never changes its own position: each change goes to the ChatStore
 * as a new piece list, and the store hands the position to show back through setPieces.
 */
public class AnalyzeChessBoardView extends ChessBoardView {

    /**
     * Until this is set, onTouchEvent ignores taps.
     */
    private ChatStore chatStore = null;
    private PieceOnSquare selected = null;

    // Set while the store chooses a piece for this square (promotion or added piece).
    private Square pendingSquare = null;
    /**
     * Holds the pieces after a pawn's move while its promotion is chosen. It stays null when a
     * piece is added to an empty square, so placePiece then starts from the shown pieces.
     */
    private List pendingPieces = null;

    public AnalyzeChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The positions shown here are not the game's, so its last move is not marked.
        setSelectedIndex(-900);
    }

    public void setChatStore(ChatStore chatStore) {
        this.chatStore = chatStore;
    }

    /**
     * Shows the given pieces. The list is kept as it is; changes are made on copies.
     */
    public void setPieces(List pieces) {
        this.pieces = pieces;
        invalidate();
    }

    public boolean isBusy() {
        return pendingSquare != null;
    }

    public void clearSelection() {
        selected = null;
        legalMoves = null;
        pendingSquare = null;
        pendingPieces = null;
        // The store is told even when nothing was selected.
        if (chatStore != null) {
            chatStore.onSelectionCleared();
        }
        invalidate();
    }

    /**
     * Returns a new list with the piece on the square, replacing whatever stood there. After a
     * pawn reached the last rank the list is the one with the pawn moved.
     */
    public List<PieceOnSquare> placePiece(Square square, Piece piece) {
        List<PieceOnSquare> result = new ArrayList<>();
        // Example: after a pawn moves to row 7, pendingPieces has the pawn there, so a chosen
        // queen replaces that pawn instead of standing beside the old position.
        for (Object o : (pendingPieces != null ? pendingPieces : pieces)) {
            PieceOnSquare ps = (PieceOnSquare) o;
            if (!ps.getSquare().equals(square)) {
                result.add(ps);
            }
        }
        result.add(new PieceOnSquare(piece, square));
        pendingSquare = null;
        pendingPieces = null;
        return result;
    }

    /**
     * Returns a new list without the selected piece.
     */
    public List<PieceOnSquare> removeSelectedPiece() {
        List<PieceOnSquare> result = new ArrayList<>(pieces);
        if (selected != null) {
            result.remove(selected);
        }
        selected = null;
        legalMoves = null;
        return result;
    }

    private PieceOnSquare pieceAt(Square square) {
        for (Object o : pieces) {
            PieceOnSquare ps = (PieceOnSquare) o;
            if (ps.getSquare().equals(square)) {
                return ps;
            }
        }
        return null;
    }

    private void select(PieceOnSquare ps) {
        selected = ps;
        legalMoves = chatStore.getLegalMovesFrom(ps.getSquare());
        chatStore.onPieceSelected(ps);
        invalidate();
    }

    /**
     * Moves the selected piece, taking whatever stands on the target. A pawn that reaches the
     * first or last rank is handed to the store to be promoted.
     */
    private void moveSelected(Square to, PieceOnSquare target) {
        List moved = new ArrayList(pieces);
        if (target != null) {
            moved.remove(target);
        }
        Piece piece = selected.getPiece();
        // indexOf runs on the list after the target was removed, so the moved piece keeps its
        // place in the list order.
        moved.set(moved.indexOf(selected), new PieceOnSquare(piece, to));
        selected = null;
        legalMoves = null;
        // Row 0 and row 7 both count, for either colour, since this board allows any piece
        // anywhere.
        if (piece.type == Piece.Type.PAWN && (to.row == 0 || to.row == 7)) {
            pendingSquare = to;
            pendingPieces = moved;
            chatStore.choosePiece(to, piece);
        } else {
            // Passes the taken piece, or null for a move to an empty square.
            chatStore.onPiecesChanged(moved, target != null ? target.getPiece() : null);
        }
        invalidate();
    }

    /**
     * A tap on a piece selects it and a tap on the selected piece drops it. With a piece
     * selected, a tap on a piece of the same colour selects that one and a tap elsewhere moves
     * there. A tap on an empty square with nothing selected asks the store for a piece to add.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game == null || chatStore == null) {
            return false;
        }
        // Down and move events are consumed so that the view keeps receiving the gesture; only the
        // lift acts.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Square square = squareAt(event.getX(), event.getY());
        // Any new tap cancels a pending choice, so a later placePiece starts from the shown
        // pieces.
        pendingSquare = null;
        pendingPieces = null;
        if (square == null) {
            clearSelection();
            return true;
        }
        PieceOnSquare target = pieceAt(square);
        if (selected == null) {
            if (target != null) {
                select(target);
            } else {
                pendingSquare = square;
                // Passes null where a promotion passes the pawn.
                chatStore.choosePiece(square, null);
            }
        } else if (target == selected) {
            clearSelection();
        } else if (target != null && target.getPiece().color == selected.getPiece().color) {
            select(target);
        } else {
            // Reached for an empty square or a piece of the other colour, which the move takes.
            moveSelected(square, target);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected == null || game == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.analyze_selected));
        canvas.drawRect(squareRect(selected.getSquare()), paint);
    }

    /**
     * The same cells as ChessBoardView draws: the board is as wide as the shorter side, centred
     * across, and turned when the player is black or the board is rotated, not both.
     */
    private Rect squareRect(Square square) {
        // Example: a 480 by 800 view gives 60-pixel cells and offsetX 0, and an 800 by 480 view
        // gives 60-pixel cells and offsetX 160.
        int cellSize = Math.min(getWidth(), getHeight()) / 8;
        int offsetX = Math.abs(cellSize * 8 - getWidth()) / 2;
        boolean flip = (game.getMyColor() == PlayerColor.BLACK) != isBoardRotateEnabled(getContext());
        int dx = (flip ? 7 - square.file : square.file) * cellSize;
        int dy = (flip ? 7 - square.row : square.row) * cellSize;
        // Each rect is cellSize wide and high and starts one pixel in, so neighbouring rects share
        // their border line.
        return new Rect(offsetX + dx + 1, dy + 1, offsetX + dx + 1 + cellSize, dy + cellSize + 1);
    }

    private Square squareAt(float x, float y) {
        for (Square sq : (List<Square>) Square.all()) {
            Rect r = squareRect(sq);
            // Bounds are inclusive, so a tap on a shared border goes to the first matching square
            // in Square.all(). A tap in the side margin matches none and gives null.
            if (r.left <= x && r.right >= x && r.top <= y && r.bottom >= y) return sq;
        }
        return null;
    }
}
