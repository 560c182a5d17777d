package classify;

/**
 * Classifies a table (bead): the Y column of a truth table read top to bottom, over '0', '1' and 'X' (don't care).
 * Its first half is the sub-table where the top variable is 1, its second half where it is 0.
 */
public class ClassifyBead {

    private ClassifyBead() {
    }

    /**
     * Returns the type of the table s.
     *
     * @param s    The table, of length 2^k
     * @param lazy True if the don't cares are used only once a sub-table is unmixed (DC_LAZY)
     * @return FINAL, PRIMITIVE, NONMIXED, SQUARE, MIXED or BEAD
     */
    public static NodeType classify(String s, boolean lazy) {
        // A length of 1 is checked first, so "X", "0" and "1" are all FINAL and never reach the
        // mixed test.
        if (s.length() == 1) {
            return NodeType.FINAL;
        }
        // The table lacks '0' or lacks '1'. An all-'X' table lacks both, so it lands here as
        // NONMIXED.
        if (s.indexOf('0') < 0 || s.indexOf('1') < 0) {
            return (s.indexOf('X') < 0) ? NodeType.PRIMITIVE : NodeType.NONMIXED;
        }
        // The table holds both '0' and '1', so its length is at least 2, and 2^k splits into equal
        // halves.
        String first = s.substring(0, s.length() / 2);
        String second = s.substring(s.length() / 2);
        // Equal halves are a square in both modes. Only eager mode also accepts halves that differ
        // at don't cares.
        if (first.equals(second) || (!lazy && halvesMatch(first, second))) {
            return NodeType.SQUARE;
        }
        return (s.indexOf('X') < 0) ? NodeType.BEAD : NodeType.MIXED;
    }

    /**
     * Returns the final value that an unmixed or final table stands for: "1" if it holds a '1', else "0".
     */
    public static String resolveUnmixed(String s) {
        return (s.indexOf('1') < 0) ? "0" : "1";
    }

    /**
     * Returns the table that a square stands for: its first half, each 'X' taken from the second half.
     */
    public static String resolveSquare(String s) {
        // Example: "1XX0" splits into "1X" and "X0" and gives "10". Where both halves hold 'X',
        // the 'X' stays.
        String first = s.substring(0, s.length() / 2);
        String second = s.substring(s.length() / 2);
        String half = "";
        for (int i = 0; i < first.length(); i++) {
            half += (first.charAt(i) == 'X') ? second.charAt(i) : first.charAt(i);
        }
        return half;
    }

    // true if the halves differ only where one of them has a don't care
    private static boolean halvesMatch(String first, String second) {
        // Relies on both halves having the same length, which the 2^k length gives.
        for (int i = 0; i < first.length(); i++) {
            char a = first.charAt(i);
            char b = second.charAt(i);
            if (a != b && a != 'X' && b != 'X') {
                return false;
            }
        }
        return true;
    }
}
