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
    void onSelectionCleared();

    void onPiecesChanged(List pieces, Piece captured);

    void onPieceSelected(PieceOnSquare piece);

    List getPositions();

    void choosePiece(Square square, Piece piece);

    List getLegalMovesFrom(Square square);
}
