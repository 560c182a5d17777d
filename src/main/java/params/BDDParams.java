/*
 * Mutable holder for four settings: a string named bead, a variable count, a variable-order string
 * and a lazy flag. It can be filled at once through the four-argument constructor or piece by
 * piece through the setters.
 */
package params;

public class BDDParams {
    private String bead;
    private int varNumber;
    private String varOrder;
    private boolean lazy;

    public BDDParams() {
    }

    /**
     * Argument order differs from field order: varNumber comes last, after lazy, so callers must
     * pass it fourth.
     */
    public BDDParams(String bead, String varOrder, boolean lazy, int varNumber) {
        this.bead = bead;
        this.varOrder = varOrder;
        this.lazy = lazy;
        this.varNumber = varNumber;
    }

    public String getBead() {
        return bead;
    }

    public int getVarNumber() {
        return varNumber;
    }

    public String getVarOrder() {
        return varOrder;
    }

    public boolean isLazy() {
        return lazy;
    }

    public void setBead(String bead) {
        this.bead = bead;
    }

    public void setVarNumber(int varNumber) {
        this.varNumber = varNumber;
    }

    public void setVarOrder(String varOrder) {
        this.varOrder = varOrder;
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

}
