package app.chess;

import java.io.Serializable;

/**
 * This class represents a piece on a square.
 */
@SuppressWarnings("serial")
public class PieceOnSquare implements Serializable {

    /** The piece. */
    private Piece piece;

    /** The square. */
    private Square square;

    /**
     * Constructor.
     *
     * @param piece the piece
     * @param square the square
     */
    public PieceOnSquare(Piece piece, Square square) {
        this.piece = piece;
        this.square = square;
    }

    /**
     * Returns the piece.
     *
     * @return the piece
     */
    public Piece getPiece() {
        return piece;
    }

    /**
     * Returns the square.
     *
     * @return the square
     */
    public Square getSquare() {
        return square;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        PieceOnSquare other = (PieceOnSquare) obj;
        // Pieces are compared by identity and squares by coordinates.
        if (piece != other.piece) {
            return false;
        }
        // Throws NullPointerException when this square is null, although hashCode allows a null
        // square.
        if (!square.equals(other.square)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Usual 31-multiplier hash over the same two fields that equals compares.
        result = prime * result + ((piece == null) ? 0 : piece.hashCode());
        result = prime * result + ((square == null) ? 0 : square.hashCode());
        return result;
    }

    @Override
    public String toString() {
    	return piece + " is on " + square;
    }


}
