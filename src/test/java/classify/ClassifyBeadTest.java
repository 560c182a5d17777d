/*
 * Checks the table classifier and its two reductions on short strings, with one case for each node
 * type and for each don't care mode.
 */
package classify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClassifyBeadTest {

    @Test
    void classifiesEachType() {
        // A table of length one is final whatever its symbol.
        assertEquals(NodeType.FINAL, ClassifyBead.classify("X", false));
        assertEquals(NodeType.PRIMITIVE, ClassifyBead.classify("0000", false));
        assertEquals(NodeType.NONMIXED, ClassifyBead.classify("0X00", false));
        assertEquals(NodeType.NONMIXED, ClassifyBead.classify("XXXX", true));
        assertEquals(NodeType.SQUARE, ClassifyBead.classify("0101", true));
        assertEquals(NodeType.BEAD, ClassifyBead.classify("0100", false));
    }

    @Test
    void eagerUsesDontCaresForSquaresAndLazyDoesNot() {
        // The halves "01" and "X1" differ only where one holds X, which is enough for a square in
        // eager mode but not in lazy mode.
        assertEquals(NodeType.SQUARE, ClassifyBead.classify("01X1", false));
        assertEquals(NodeType.SQUARE, ClassifyBead.classify("1XX0", false));
        assertEquals(NodeType.MIXED, ClassifyBead.classify("01X1", true));
        // "X1" and "X0" differ at a position with no X, so even eager mode finds them mixed.
        assertEquals(NodeType.MIXED, ClassifyBead.classify("X1X0", false));
    }

    @Test
    void resolvesUnmixedTablesToTheirFinalValue() {
        assertEquals("0", ClassifyBead.resolveUnmixed("0X00"));
        assertEquals("1", ClassifyBead.resolveUnmixed("X1X1"));
        // A table with no '1' resolves to "0", even when it is all don't cares.
        assertEquals("0", ClassifyBead.resolveUnmixed("XXXX"));
        assertEquals("1", ClassifyBead.resolveUnmixed("1"));
    }

    @Test
    void resolvesSquaresToTheirHalfWithDontCaresFilledIn() {
        assertEquals("01", ClassifyBead.resolveSquare("0101"));
        assertEquals("01", ClassifyBead.resolveSquare("01X1"));
        // The X in the first half "1X" is filled from the second half "X0", giving "10".
        assertEquals("10", ClassifyBead.resolveSquare("1XX0"));
    }
}
