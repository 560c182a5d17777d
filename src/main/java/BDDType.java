/**
 * Three BDD kinds; any value other than STANDARD enables don't-care cells in the truth table.
 */
public enum BDDType {
    STANDARD,
    DC_EAGER,
    DC_LAZY
}
