/*
 * Checks that Square and SquareNames agree. Row 0 is rank 8 and column 0 is file A, so at(6, 4) is
 * e2, with rank 2 (8 - 6).
 */
package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SquareTest {

    @Test
    public void namesAndCoordinatesAgree() {
        assertEquals("E8", SquareNames.squareName(0, 4));
        assertEquals("A1", SquareNames.squareName(7, 0));
        Square e2 = Square.lookup("e2");
        // lookup ignores case and returns the single shared instance, while findByName accepts
        // only upper-case names.
        assertSame(e2, Square.lookup("E2"));
        assertSame(e2, Square.at(6, 4));
        assertEquals(2, e2.getRank());
        assertEquals(64, Square.all().size());
    }

    @Test
    public void boardNamesMustBeUpperCaseAndOnTheBoard() {
        assertSame(Square.E2, Square.findByName("E2"));
        assertNull(Square.findByName("e2"));
        assertNull(Square.at(8, 0));
        assertNull(Square.at(0, -1));
    }
}
