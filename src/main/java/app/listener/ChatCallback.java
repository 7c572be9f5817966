package app.listener;

import app.chess.Piece;
import app.chess.Square;

public interface ChatCallback {
    void onTapWhileOfferPending();

    /**
     * Receives the piece and the squares it moves from and to.
     */
    void onMove(Piece piece, Square from, Square to);
}
