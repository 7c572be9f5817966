package app.listener;

import java.util.List;

import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.Square;

/**
 * What the analysis board (AnalyzeChessBoardView) asks of its screen: legal moves, a piece to
 * place, and the new positions to record. Its lists are raw, with no element type.
 */
public interface ChatStore {
    void clearChats();

    void saveChats(List chats, Piece piece);

    void setCallback(PieceOnSquare callback);

    List getChats();

    void loadChats(Square square, Piece piece);

    List fetchChats(Square square);
}
