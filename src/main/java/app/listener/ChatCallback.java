package app.listener;

import app.chess.Piece;
import app.chess.Square;

public interface ChatCallback {
    void onChatsChanged();

    /**
     * Receives a piece and two squares, but no message text.
     */
    void onMessageSent(Piece piece, Square square, Square square2);
}
