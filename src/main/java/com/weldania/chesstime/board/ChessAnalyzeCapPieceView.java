package com.weldania.chesstime.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
        this.pieces = pieces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pieces.isEmpty()) {
            return;
        }
        int size = Math.min(getHeight(), getWidth() / pieces.size());
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = pieces.get(i);
            Rect r = new Rect(i * size, 0, (i + 1) * size, size);
            Bitmap bmp = piece.getBitmap();
            if (bmp != null) {
                canvas.drawBitmap(bmp, null, r, null);
            } else {
                // Without an image the piece's letter is drawn.
                Paint paint = new Paint();
                paint.setARGB(255, 0, 0, 0);
                paint.setTextSize(size * 0.8f);
                canvas.drawText(piece.getSymbol(), r.left, r.bottom - size * 0.1f, paint);
            }
        }
    }
}
