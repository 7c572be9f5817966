/*
 * Works from a Game and a move count. capturedPieces scans the first moveIndex moves for captured
 * pieces of one colour, onDraw joins the white and black lists and hands them to drawPieces, and
 * onTouchEvent passes taps to the ChatCallback only while an offer waits on this player. setGame
 * does not redraw, so a later invalidate or setMoveIndex is needed to show it.
 */
package com.weldania.chesstime.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chess.Move;
import app.chess.Piece;
import app.chess.PlayerColor;
import app.chess.PriorityComparator;
import app.core.ChessClient;
import app.game.Game;
import app.listener.ChatCallback;

/**
 * The strip of pieces captured in a game, up to a move: the white pieces first, then the black
 * ones, each group with the most valuable first. Like the board, it hands a tap to its listener
 * while the game waits for this player's answer to an offer.
 */
public class ChessCapPieceView extends View {

    private Game game = null;
    private int moveIndex = 0;
    private ChatCallback callback = null;

    public ChessCapPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the pieces captured in all moves of the game.
     */
    public void setGame(Game game) {
        this.game = game;
        this.moveIndex = game.getMoves().size();
    }

    /**
     * Counts moves from 1: index n shows the pieces captured in the first n moves, 0 shows none.
     */
    public void setMoveIndex(int moveIndex) {
        this.moveIndex = moveIndex;
        invalidate();
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    private List capturedPieces(PlayerColor color) {
        List result = new ArrayList();
        List moves = game.getMoves();
        // Bounded by both values, so an index past the end of the moves shows every capture.
        for (int i = 0; i < moveIndex && i < moves.size(); i++) {
            Piece p = ((Move) moves.get(i)).getCapturedPiece();
            if (p != null && p.color == color) {
                result.add(p);
            }
        }
        Collections.sort(result, new PriorityComparator());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setGame has been called.
        if (game == null) return;
        List pieces = capturedPieces(PlayerColor.WHITE);
        // White pieces come first whatever this player's colour.
        pieces.addAll(capturedPieces(PlayerColor.BLACK));
        drawPieces(canvas, pieces, getWidth(), getHeight());
    }

    /**
     * Draws the pieces in a row from the left, also for ChessAnalyzeCapPieceView. Cells are as
     * tall as the view, and narrower when the pieces would not fit in its width; a piece without
     * an image is drawn as its letter.
     */
    static void drawPieces(Canvas canvas, List pieces, int width, int height) {
        // Returns before the division below, which would fail for zero pieces.
        if (pieces.isEmpty()) return;
        // Example: eight pieces in a 400 by 60 view give 50-pixel cells; three pieces give 60, the
        // height, leaving the right part empty.
        int cellSize = Math.min(height, width / pieces.size());
        Paint textPaint = new Paint();
        textPaint.setARGB(255, 0, 0, 0);
        // The letter's baseline sits at 80% of the cell height, and the text is 80% of the cell
        // tall.
        textPaint.setTextSize(cellSize * 0.8f);
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            Bitmap bmp = piece.getBitmap();
            if (bmp == null) {
                canvas.drawText(piece.getSymbol(), i * cellSize, cellSize * 0.8f, textPaint);
            } else {
                Matrix transform = new Matrix();
                // Each axis is scaled on its own, so an image that is not square is stretched to
                // fill the square cell.
                transform.setScale(cellSize / (float) bmp.getWidth(), cellSize / (float) bmp.getHeight());
                transform.postTranslate(i * cellSize, 0);
                canvas.drawBitmap(bmp, transform, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A game-over request, or the opponent's draw offer in a running game, waits for this
        // player: the same cases in which the game screen prompts.
        if (event.getAction() == MotionEvent.ACTION_DOWN && callback != null && game != null
                && (game.hasPendingOffer() || (!game.isComplete() && game.getPendingOfferUserId() > 0
                && game.getPendingOfferUserId() != ChessClient.getInstance().getUserId()))) {
            callback.onTapWhileOfferPending();
            return true;
        }
        // Reached for every action other than down, and for a down when no offer waits or no
        // callback or game is set.
        return super.onTouchEvent(event);
    }
}
