package classify;

/**
 * Type of a table (bead) in the decision tree, as told by {@link ClassifyBead#classify(String, boolean)}.
 */
public enum NodeType {
    FINAL,
    PRIMITIVE,
    NONMIXED,
    /**
     * SQUARE: both halves stand for one sub-table, which resolveSquare builds.
     */
    SQUARE,
    BEAD,
    MIXED
}
