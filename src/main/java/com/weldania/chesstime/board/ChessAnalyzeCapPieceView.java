/*
 * Draws a list set from outside with ChessCapPieceView.drawPieces, so it has the same layout and
 * letter fallback. Unlike ChessCapPieceView it does not sort the pieces and does not react to
 * taps.
 */
package com.weldania.chesstime.board;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.chess.Piece;

/**
 * Row of the pieces captured on the analysis board, in the order they were taken. Each piece is
 * as tall as the view, smaller when the row would not fit.
 */
public class ChessAnalyzeCapPieceView extends View {

    private List<Piece> pieces = new ArrayList<>();

    public ChessAnalyzeCapPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieces(List<Piece> pieces) {
        // Kept by reference, not copied.
        this.pieces = pieces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ChessCapPieceView.drawPieces(canvas, pieces, getWidth(), getHeight());
    }
}
