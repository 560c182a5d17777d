/*
 * Maps the digit characters '1'–'4' and the integers 1–4 to the labels X1–X4, and any other input
 * throws NoSuchElementException. Truthtable uses the int form for column headers and the char form
 * to read order strings.
 */
package truthtable;

import java.util.NoSuchElementException;

public enum VariableNames {
    X1, X2, X3, X4;

    public static VariableNames getLabelByChar(char c) {
        switch (c) {
            case '1':
                return X1;
            case '2':
                return X2;
            case '3':
                return X3;
            case '4':
                return X4;
            default:
                throw new NoSuchElementException();
        }
    }

    public static VariableNames getLabelByInt(int i) {
        switch (i) {
            case 1:
                return X1;
            case 2:
                return X2;
            case 3:
                return X3;
            case 4:
                return X4;
            default:
                throw new NoSuchElementException();
        }
    }
}
