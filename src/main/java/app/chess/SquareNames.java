package app.chess;

/**
 * <p/>
 * utility class to create square names from rows and files
 * <p/>
 * a8(0,0) b8(0,1) c8(0,2) d8(0,3) e8(0,4) f8(0,5) g8(0,6) h8(0,7)
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a8 | b8 | c8 | d8 | e8 | f8 | g8 | h8 | 8
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a7 | b7 | c7 | d7 | e7 | f7 | g7 | h7 | 7
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a6 | b6 | c6 | d6 | e6 | f6 | g6 | h6 | 6
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a5 | b5 | c5 | d5 | e5 | f5 | g5 | h5 | 5
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a4 | b4 | c4 | d4 | e4 | f4 | g4 | h4 | 4
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a3 | b3 | c3 | d3 | e3 | f3 | g3 | h3 | 3
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a2 | b2 | c2 | d2 | e2 | f2 | g2 | h2 | 2
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * | a1 | b1 | c1 | d1 | e1 | f1 | g1 | h1 | 1
 * ----------o---------o---------o---------o---------o---------o---------o---------o
 * 0         1         2         3         4         5         6         7
 */
public abstract class SquareNames {
    /**
     * Upper-case file letters; index 0 is "A" and index 7 is "H".
     */
    private static String FILES = "ABCDEFGH";

    public static String fileName(int file) {
        // A file outside 0..7 throws StringIndexOutOfBoundsException.
        return FILES.substring(file, file + 1);
    }

    public static String squareName(int row, int file) {
        // Row 0 is rank 8, so squareName(0, 4) is "E8" and squareName(7, 0) is "A1".
        return fileName(file) + (8 - row);
    }
}
