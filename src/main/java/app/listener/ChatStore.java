package app.listener;

import java.util.List;

import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.Square;

/**
 * Chat persistence contract; its lists are raw, with no element type.
 */
public interface ChatStore {
    void clearChats();

    void saveChats(List chats, Piece piece);

    void setCallback(PieceOnSquare callback);

    List getChats();

    void loadChats(Square square, Piece piece);

    List fetchChats(Square square);
}
