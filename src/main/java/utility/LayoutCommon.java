package utility;

/**
 * Class that holds common layout data.
 */
public class LayoutCommon {

    /**
     * Spacing between items in a layout.
     */
    private static final int GAP = 10;

    /**
     * Returns the spacing between items in a layout.
     */
    public static int getGap() {
        return GAP;
    }

}
