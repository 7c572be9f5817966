/*
 * Records a planned or played move: the from and to squares, plus the moving piece, captured
 * piece, promotion, check, castling and priority values, filled in through setters after
 * construction. notation renders the move as lowercase coordinate text or as a castling symbol.
 */
package app.chess;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * <p/>
 * Each instance of a <em>Move</em> represents a planned or executed
 * move by a piece on a board
 * <p/>
 */
@SuppressWarnings("serial")
public class Move implements Serializable {
    private Square from = null, to = null;
    Piece promotion;
    Piece piece;
    Piece capturedPiece;
    boolean check;
    boolean castling;
    boolean priority;

    public Move(Square from, Square to) {
        this.setFrom(from);
        this.setTo(to);
    }

    /**
     * Builds "from", then "x" for a capture or "-" otherwise, then "to", in lowercase. For
     * example, E2 to E4 with no capture gives "e2-e4". A king moving E1 to G1 or E8 to G8 gives
     * "O-O", and to C1 or C8 gives "O-O-O", before any lowercasing. This check uses the squares
     * and the piece type, not the castling flag. Square keeps one instance per square, so ==
     * comparison is enough.
     */
    public String notation() {
        String capture = capturedPiece != null ? "x" : "-";
        String result = from + capture + to;
        if (piece != null && piece.type == Piece.Type.KING) {
            if (from == Square.E8 && to == Square.G8) {
                return "O-O";
            }
            if (from == Square.E8 && to == Square.C8) {
                return "O-O-O";
            }
            if (from == Square.E1 && to == Square.G1) {
                return "O-O";
            }
            if (from == Square.E1 && to == Square.C1) {
                return "O-O-O";
            }
        }
        return result.toLowerCase();
    }

    public Piece getCapturedPiece() {
        return capturedPiece;
    }

    /**
     * Returns null when nothing was captured.
     */
    public Bitmap getCapturedBitmap() {
        if (capturedPiece == null) return null;
        return capturedPiece.getBitmap();
    }

    public Square getFrom() {
        return this.from;
    }

    public Piece getPromotion() {
        return promotion;
    }

    public Square getTo() {
        return this.to;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCapturedPiece(Piece p) {
        this.capturedPiece = p;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public void setFrom(Square from) {
        this.from = from;
    }

    public void setCastling(boolean castling) {
        this.castling = castling;
    }

    public void setPiece(Piece p) {
        this.piece = p;
    }

    public void setPromotion(Piece promotion) {
        this.promotion = promotion;
    }

    public void setTo(Square to) {
        this.to = to;
    }

    public String toString() {
        return from + " -> " + to + " P:" + piece + " cap:" + capturedPiece;
    }

}
