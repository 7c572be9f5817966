/*
 * Models the twelve chess pieces as an enum. Each piece carries its colour, its type, the
 * two-letter code the server uses and a value rank. One static bitmap cache holds the images of
 * the chosen piece set. Screens call loadImages before drawing, so the cache matches the
 * "pieceset" preference, and then read each image through getBitmap. nextPieceSet and
 * previousPieceSet only change the preference, so a load must follow them. The cache, the number
 * of the set it holds and the last load error are shared by every piece.
 */
package app.chess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The twelve chess pieces, one instance each, so pieces compare by identity. The code is the
 * colour letter and the type letter the server uses ("WP" .. "BK"). The images come from the piece
 * set chosen in the preference "pieceset", read from the assets as PIECES/<set>/<code>.png.
 */
public enum Piece {
    WHITE_PAWN(Type.PAWN, PlayerColor.WHITE, "WP", 1),
    WHITE_KNIGHT(Type.KNIGHT, PlayerColor.WHITE, "WN", 2),
    WHITE_BISHOP(Type.BISHOP, PlayerColor.WHITE, "WB", 3),
    WHITE_ROOK(Type.ROOK, PlayerColor.WHITE, "WR", 4),
    WHITE_QUEEN(Type.QUEEN, PlayerColor.WHITE, "WQ", 5),
    WHITE_KING(Type.KING, PlayerColor.WHITE, "WK", 6),
    BLACK_PAWN(Type.PAWN, PlayerColor.BLACK, "BP", 1),
    BLACK_KNIGHT(Type.KNIGHT, PlayerColor.BLACK, "BN", 2),
    BLACK_BISHOP(Type.BISHOP, PlayerColor.BLACK, "BB", 3),
    BLACK_ROOK(Type.ROOK, PlayerColor.BLACK, "BR", 4),
    BLACK_QUEEN(Type.QUEEN, PlayerColor.BLACK, "BQ", 5),
    BLACK_KING(Type.KING, PlayerColor.BLACK, "BK", 6);

    public enum Type {
        PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING
    }

    /** Sets are numbered 1 to PIECE_SETS. */
    private static final int PIECE_SETS = 6;

    /** Images by ordinal, of the set in loadedSet; 0 means nothing is loaded. */
    private static final Bitmap[] images = new Bitmap[12];
    private static int loadedSet = 0;

    /**
     * Empty after a load in which every file was read; otherwise the text of the last file that
     * failed during that load.
     */
    public static String errorMessage = "";

    public final Type type;
    public final PlayerColor color;
    public final String code;
    /** Higher for more valuable pieces; PriorityComparator sorts by it. */
    public final int priority;

    Piece(Type type, PlayerColor color, String code, int priority) {
        this.type = type;
        this.color = color;
        this.code = code;
        this.priority = priority;
    }

    /**
     * Searches all twelve constants in turn; the result is null only when no constant has both the
     * type and the colour, as with a null argument.
     */
    public static Piece of(Type type, PlayerColor color) {
        for (Piece p : values()) {
            if (p.type == type && p.color == color) {
                return p;
            }
        }
        return null;
    }

    /**
     * Null or empty gives null, which stands for "no piece" in the server's move fields.
     */
    public static Piece parse(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        // Codes match case-sensitively, so "wp" is rejected.
        for (Piece p : values()) {
            if (p.code.equals(code)) {
                return p;
            }
        }
        // Any other non-empty code is treated as an error rather than as an empty square.
        throw new IllegalArgumentException("Unknown piece code: " + code);
    }

    public Bitmap getBitmap() {
        // Null until a load has read this piece's file, and again after a failed read.
        return images[ordinal()];
    }

    /**
     * The letter drawn when there is no image: upper case for white, lower case for black.
     */
    public String getSymbol() {
        // The knight takes N because K is the first letter of the king. For example, BLACK_KNIGHT
        // gives "n" and WHITE_QUEEN gives "Q".
        String letter = type == Type.KNIGHT ? "N" : type.name().substring(0, 1);
        return color == PlayerColor.WHITE ? letter : letter.toLowerCase();
    }

    public static int getPieceSetNumber(Context context) {
        // The preference is stored as a string, and set 2 is used when nothing is chosen. A value
        // that is not a number throws NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pieceset", "2"));
    }

    private static void setPieceSetNumber(Context context, int set) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pieceset", "" + set).apply();
    }

    public static void nextPieceSet(Context context) {
        // Steps up and wraps from the last set back to the first: 3 gives 4, and 6 gives 6 % 6 + 1
        // = 1. Only the preference changes; the images stay as they are until the next load.
        setPieceSetNumber(context, getPieceSetNumber(context) % PIECE_SETS + 1);
    }

    public static void previousPieceSet(Context context) {
        // Steps down and wraps from the first set to the last: 3 gives (3 + 4) % 6 + 1 = 2, and 1
        // gives (1 + 4) % 6 + 1 = 6.
        setPieceSetNumber(context, (getPieceSetNumber(context) + PIECE_SETS - 2) % PIECE_SETS + 1);
    }

    /**
     * Loads the chosen set unless it is the one already loaded.
     */
    public static void loadImages(Context context) {
        // A loadedSet of 0 never equals a chosen set. So the first call, and any call after a
        // failed load, always reads the files.
        if (getPieceSetNumber(context) != loadedSet) {
            refreshImages(context);
        }
    }

    /**
     * Loads the chosen set again. A failure is kept in errorMessage, and the next loadImages
     * retries.
     */
    public static void refreshImages(Context context) {
        // Cleared first, so that an error from an earlier load does not mark this load as failed.
        errorMessage = "";
        int set = getPieceSetNumber(context);
        for (Piece p : values()) {
            // For example, set 2 and the white pawn read "PIECES/2/WP.png".
            String fname = "PIECES/" + set + "/" + p.code + ".png";
            try {
                InputStream is = new BufferedInputStream(context.getAssets().open(fname));
                images[p.ordinal()] = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException ex) {
                // A missing file clears only that piece's image; the loop goes on with the
                // remaining pieces.
                images[p.ordinal()] = null;
                errorMessage = "Error loading piece image " + fname + ". " + ex.getMessage();
            }
        }
        // Any failure leaves loadedSet at 0, so the set counts as not loaded and loadImages tries
        // it again.
        loadedSet = errorMessage.length() > 0 ? 0 : set;
    }
}
