// Stand-in game server (not the real one): one game between two users, kept in jchess, which
// decides legal moves, check, mate, stalemate and writes the PGN.
package gameserver;

import ch.astorm.jchess.JChessGame;
import ch.astorm.jchess.core.Color;
import ch.astorm.jchess.core.Coordinate;
import ch.astorm.jchess.core.Move;
import ch.astorm.jchess.core.Moveable;
import ch.astorm.jchess.core.Position;
import ch.astorm.jchess.core.entities.Bishop;
import ch.astorm.jchess.core.entities.King;
import ch.astorm.jchess.core.entities.Knight;
import ch.astorm.jchess.core.entities.Queen;
import ch.astorm.jchess.core.entities.Rook;
import ch.astorm.jchess.io.PGNWriter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

class Match {
    final long id;
    long white, black;
    int secPerMove;
    boolean rated, analyzer;
    long created = System.currentTimeMillis(), lastMove = created, deadline;
    JChessGame chess = JChessGame.newGame();
    final List<String> moves = new ArrayList<>();
    final List<String> boards = new ArrayList<>();
    boolean complete, settled;
    String result = "", reason = "", drawReason = "", forcedWinColor;
    long drawOfferedBy;
    boolean mutedByWhite, mutedByBlack, starWhite, starBlack;
    String request = "";          // pending "code:text" for the player who must answer
    long requestFor;              // who must answer it
    int resultRatingWhite, resultRatingBlack, changeWhite, changeBlack;
    int historyVersion;
    final List<Long> hiddenBy = new ArrayList<>();
    final List<java.util.Map<String, Object>> chats = new ArrayList<>();

    Match(long id, long white, long black, int secPerMove, boolean rated, boolean analyzer) {
        this.id = id;
        this.white = white;
        this.black = black;
        // 0 stands for "any time" in an invite; the game then gets three days a move.
        this.secPerMove = secPerMove > 0 ? secPerMove : 259200;
        this.rated = rated;
        this.analyzer = analyzer;
        deadline = created + this.secPerMove * 1000L;
    }

    long toMove() {
        return chess.getColorOnMove() == Color.WHITE ? white : black;
    }

    boolean isPlayer(long user) {
        return user == white || user == black;
    }

    long opponentOf(long user) {
        return user == white ? black : white;
    }

    /** Plays from-to (e.g. "E2", "E4"); promotion is a piece code such as "WQ". Null when legal. */
    String play(String from, String to, String promotion) {
        Move chosen = null;
        for (Move m : chess.getAvailableMoves(from.toLowerCase())) {
            if (m.getDisplacement().getNewLocation().toString().equalsIgnoreCase(to)) {
                chosen = m;
            }
        }
        if (chosen == null) {
            return "Illegal move " + from + "-" + to;
        }
        Color color = chess.getColorOnMove();
        String pieceCode = code(chosen.getDisplacement().getMoveable());
        String promoCode = "";
        if (chosen.isPromotionNeeded()) {
            Moveable promo = promotionPiece(promotion, color);
            if (promo == null) {
                return "Choose the piece to promote to";
            }
            chosen.setPromotion(promo);
            promoCode = code(promo);
        }
        String captured = chosen.getCapturedEntity() == null ? "" : code(chosen.getCapturedEntity());
        boolean castling = chosen.getLinkedDisplacements() != null && !chosen.getLinkedDisplacements().isEmpty();
        JChessGame.Status status = chess.play(chosen);
        boolean check = inCheck();
        moves.add(from.toUpperCase() + "-" + to.toUpperCase() + "-" + promoCode + "-N-" + captured + "-"
                + yn(check) + "-" + yn(castling) + "-" + pieceCode);
        boards.add(board());
        lastMove = System.currentTimeMillis();
        deadline = lastMove + secPerMove * 1000L;
        drawOfferedBy = 0;
        if (status == JChessGame.Status.WIN_WHITE || status == JChessGame.Status.WIN_BLACK) {
            finish(status == JChessGame.Status.WIN_WHITE ? "WHITEWIN" : "BLACKWIN", "MATE", "");
        } else if (status == JChessGame.Status.DRAW_STALEMATE) {
            finish("DRAW", "DRAW", "stalemate.");
        }
        return null;
    }

    /** Takes back the last ply. */
    void takeBack() {
        chess.back();
        moves.remove(moves.size() - 1);
        boards.remove(boards.size() - 1);
        historyVersion++;
    }

    void finish(String result, String reason, String drawReason) {
        complete = true;
        this.result = result;
        this.reason = reason;
        this.drawReason = drawReason;
        request = "";
        drawOfferedBy = 0;
    }

    boolean inCheck() {
        Position p = chess.getPosition();
        Color side = chess.getColorOnMove();
        Coordinate king = p.findLocation(King.class, side);
        return king != null && p.canBeReached(king, side.opposite());
    }

    /** The current position occurred three times. */
    boolean threeFold() {
        Position current = chess.getPosition();
        int seen = 0;
        for (Position p = current; p != null; p = p.getPreviousPosition()) {
            if (p.equals(current)) {
                seen++;
            }
        }
        return seen >= 3;
    }

    String board() {
        StringBuilder sb = new StringBuilder();
        Position p = chess.getPosition();
        for (int row = 7; row >= 0; row--) {
            for (int col = 0; col < 8; col++) {
                Moveable m = p.get(row, col);
                if (m != null) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(new Coordinate(row, col).toString().toUpperCase()).append('=').append(code(m));
                }
            }
        }
        return sb.toString();
    }

    String legalMoves() {
        StringBuilder sb = new StringBuilder();
        for (Move m : chess.getAvailableMoves()) {
            String s = m.getDisplacement().getOldLocation().toString().toUpperCase() + "-"
                    + m.getDisplacement().getNewLocation().toString().toUpperCase();
            if (sb.indexOf(s) < 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    String gameData() {
        return "Board:" + board() + "\nMoveCount:" + moves.size() + "\nMoves:" + String.join(",", moves)
                + "\nLegMove:" + (complete ? "" : legalMoves());
    }

    String pgn(String whiteName, String blackName) {
        chess.getMetadata().put("White", whiteName);
        chess.getMetadata().put("Black", blackName);
        StringWriter sw = new StringWriter();
        PGNWriter writer = new PGNWriter(sw);
        writer.writeGame(chess);
        writer.flush();
        return sw.toString();
    }

    static String code(Moveable m) {
        String type = m instanceof King ? "K" : m instanceof Queen ? "Q" : m instanceof Rook ? "R"
                : m instanceof Bishop ? "B" : m instanceof Knight ? "N" : "P";
        return (m.getColor() == Color.WHITE ? "W" : "B") + type;
    }

    private static Moveable promotionPiece(String code, Color color) {
        if (code == null || code.length() < 2) {
            return null;
        }
        switch (code.charAt(code.length() - 1)) {
            case 'Q': return new Queen(color);
            case 'R': return new Rook(color);
            case 'B': return new Bishop(color);
            case 'N': return new Knight(color);
            default: return null;
        }
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }
}
