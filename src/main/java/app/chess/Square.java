package app.chess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * a8(x=0,y=0)|b8(0,1)|c8(0,2)|d8(0,3)|e8(0,4)|f8(0,5)|g8(0,6)|h8(0,7)
 * -----o------o------o------o------o------o------o------o----
 * a7    |b7   |c7   |d7   |e7    |f7   |g7   |h7    |
 * -----o------o------o------o------o------o------o------o----
 * a6    |b6   |c6   |d6   |e6    |f6   |g6   |h6    |
 * -----o------o------o------o------o------o------o------o----
 * a5    |b5   |c5   |d5   |e5    |f5   |g5   |h5    |
 * -----o------o------o------o------o------o------o------o----
 * a4    |b4   |c4   |d4   |e4    |f4   |g4   |h4    |
 * -----o------o------o------o------o------o------o------o----
 * a3    |b3   |c3   |d3   |e3    |f3   |g3   |h3    |
 * -----o------o------o------o------o------o------o------o----
 * a2    |b2   |c2   |d2   |e2    |f2   |g2   |h2    |
 * -----o------o------o------o------o------o------o------o----
 * a1    |b1   |c1   |d1   |e1    |f1   |g1   |h1
 * -----o------o------o------o------o------o------o------o----
 * 0      1      2      3      4      5      6      7
 * <p/>
 * x=0,y=0 => a8
 * x=0,y=7 => h8
 * x=7,y=0 => a1
 * x=7,y=7 => h1
 */
public class Square implements Serializable {
    private static List ALL_SQUARES = new ArrayList();
    private static Map BY_NAME = new HashMap();
    /**
     * Sized 9x9, but only indexes 0..7 are filled, and at() rejects anything else.
     */
    private static Square[][] BOARD = new Square[9][9];

    public static final Square A6, E2, A2, A1, F1, E8, G8, C8, E1, G1, C1, H8, H1, F8, A8, B8, B1, D1, D8;

    static {
        for (int r = 0; r <= 7; r++) {
            for (int f = 0; f <= 7; f++) {
                Square s = new Square(r, f);
                BOARD[r][f] = s;
                ALL_SQUARES.add(s);
                // Both case forms are stored, so lookup accepts "e2" as well as "E2".
                BY_NAME.put(s.name().toUpperCase(), s);
                BY_NAME.put(s.name().toLowerCase(), s);
            }
        }
        // These must come after the loop, because lookup reads the map that the loop fills.
        A6 = lookup("a6");
        E2 = lookup("e2");
        A2 = lookup("a2");
        A1 = lookup("a1");
        F1 = lookup("f1");
        E8 = lookup("e8");
        G8 = lookup("g8");
        C8 = lookup("c8");
        E1 = lookup("e1");
        G1 = lookup("g1");
        C1 = lookup("c1");
        H8 = lookup("h8");
        H1 = lookup("h1");
        F8 = lookup("f8");
        A8 = lookup("a8");
        B8 = lookup("b8");
        B1 = lookup("b1");
        D1 = lookup("d1");
        D8 = lookup("d8");
    }

    public final int row, file;
    private String name;

    private Square(int r, int f) {
        this.row = r;
        this.file = f;
        this.name = SquareNames.squareName(r, f);
    }

    public static Square at(int r, int f) {
        // Off-board coordinates return null instead of throwing.
        if (r > 7 || r < 0 || f > 7 || f < 0) return null;
        return BOARD[r][f];
    }

    public static Square lookup(String s) {
        return (Square) BY_NAME.get(s);
    }

    public static Square findByName(String name) {
        for (final Square square : (List<Square>)ALL_SQUARES) {
            // Matches the exact stored name, which is upper case. "e2" returns null here but not
            // from lookup.
            if (square.name.equals(name)) {
                return square;
            }
        }
        return null;
    }

    public static List all() {
        // Returns a copy, so callers cannot change the shared list.
        return new ArrayList(ALL_SQUARES);
    }

    public String name() {
        return name;
    }

    public int getFile() {
        return file;
    }

    public int getRank() {
        // Row 0 is rank 8 and row 7 is rank 1.
        return 8 - row;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Square other = (Square) obj;
        // Squares are equal when their coordinates match, even if they are different instances.
        if (file != other.file)
            return false;
        if (row != other.row)
            return false;
        return true;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + file;
        result = prime * result + row;
        return result;
    }

    public String toString() {
        // Upper-case name, for example "E2".
        return name();
    }
}
