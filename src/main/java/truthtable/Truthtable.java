/*
 * Shows an editable truth table as a JavaFX table, with one column per input variable plus a final
 * function column "Y". Each row is a Character array whose first vars slots hold the input bits
 * and whose last slot holds the function value. Rows cover every input combination in descending
 * binary order. Clicking a Y cell cycles its value and writes it back into the row array, so
 * getFunction reads the edited values in row order. reorder rearranges the variable columns to
 * follow a digit string, sorts rows by them and disables the header.
 */
package truthtable;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Truthtable extends TableView<Character[]> {

    private final Logger LOG = LoggerFactory.getLogger(Truthtable.class);
    private TableColumn<Character[], Character> clm_function;
    /**
     * Count of variable columns plus Y, used by reorder to give every column an equal share of the
     * table width.
     */
    int columns;

    public Truthtable(int vars, boolean dontcares) {
        LOG.info("Constructing truthtable.");

        this.columns = vars+1;

        getSelectionModel().setCellSelectionEnabled(true);
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);

        for (int i = 0; i < vars; i++) {
            // Header labels come from VariableNames, so vars above 4 throws NoSuchElementException
            // here.
            TableColumn<Character[], Character> clm = new TableColumn<>(VariableNames.getLabelByInt(i + 1).toString());
            final int c = i;
            // Captures the loop index in c so each column reads its own slot of the row array.
            clm.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue()[c]));
            clm.setReorderable(false);
            clm.setSortable(false);
            clm.setStyle("-fx-alignment: CENTER;");
            getColumns().add(clm);

        }

        clm_function = new TableColumn<>("Y");
        // The function value lives in the last slot, index vars.
        clm_function.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue()[vars]));
        clm_function.setReorderable(false);
        clm_function.setSortable(false);
        clm_function.setStyle("-fx-alignment: CENTER;");
        getColumns().add(clm_function);

        clm_function.setCellFactory(tc -> {
            TableCell<Character[],Character> cell = new TableCell<Character[],Character>() {
                @Override
                protected void updateItem(Character item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty or null cells show blank text instead of the previous item.
                    if (item != null) {
                        setText(item.toString());
                    }
                    else setText("");
                }
            };
            cell.setOnMouseClicked((MouseEvent event) -> {
                if (!cell.isEmpty()) {
                    Character oldVal = cell.getItem();
                    Character newVal;
                    // With dontcares the value cycles 0→1→X→0; without it, 0 becomes 1 and any
                    // other value becomes 0.
                    if (dontcares) // return 0-1 if dontcares == false
                        {
                            if (oldVal == '0')
                                newVal = '1';
                            else if (oldVal == '1')
                                newVal = 'X';
                            else
                                newVal = '0';
                        }
                    else
                        newVal = (oldVal == '0') ? '1' : '0';
                    int row = cell.getTableRow().getIndex();
                    int clm = getColumns().indexOf(tc);
                    // Writes into the backing row array so getFunction and later sorting see the
                    // new value, not only the cell.
                    getItems().get(row)[clm] = newVal;
                    cell.setItem(newVal);
                    cell.setText(newVal + "");
                }
            });

            return cell ;
        });

        setItems(generateTableData(vars));

        // For vars=3 the height is 28 + 8×25 = 228 plus the top and bottom insets. Setting min,
        // max and pref to it fixes the table at a size that shows all rows.
        setFixedCellSize(25);
        double height = 28 + (Math.pow(2, vars) * getFixedCellSize() + getInsets().getBottom() + getInsets().getTop());
        setMinHeight(height);
        setMaxHeight(height);
        setPrefHeight(height);

    }

    // arxikopoihsh
    private static ObservableList<Character[]> generateTableData(int n) {
        // For n=2 the loop yields i=3,2,1,0 → "11","10","01","00", so the first row is all ones.
        int rows = (int) Math.pow(2, n);
        ObservableList<Character[]> data = FXCollections.observableArrayList();
        //generate new binary from rows-1 floor to 0 that coresponds to rows, insert it to array
        for (int i = rows - 1; i >= 0; i--) {
            Character[] r = new Character[n + 1];
            // Every function value starts at '0'.
            r[n] = '0';
            String s = Integer.toBinaryString(i);
            // Left-pads with zeros, turning "1" into "01" for n=2.
            while (s.length() != n)
                s = '0' + s;
            for (int j = 0; j < n; j++)
                r[j] = s.charAt(j);
            data.add(r);
        }
        return data;
    }

    // epistrefei tin function tou pinaka se morfi String
    public String getFunction() {
        String res = "";
        for (Character[] row : getItems())
            res += (clm_function.getCellObservableValue(row).getValue());
        return res;
    }

    // epanaprosdiorizei ta oria tou pinaka kai ti seira sta columns me vasi to newOrder
    public void reorder(String newOrder) {
        LOG.info("Reordering columns.");
        // Copies the columns before clearing them so they can be re-added in the new order.
        ObservableList<TableColumn<Character[], ?>> columnsList = FXCollections.observableArrayList(getColumns());

        getColumns().clear();
        getSortOrder().clear();

        clm_function.setSortable(true);
        clm_function.setSortType(null);

        // Each character must be '1'–'4', otherwise getLabelByChar throws. The matching column is
        // appended, sized to an equal width share and added to the sort order as descending, so
        // rows sort by the columns from first to last.
        for (int i = 0; i < newOrder.length(); i++) {
            char o = newOrder.charAt(i);
            String varName = VariableNames.getLabelByChar(o).toString();
            for (TableColumn<Character[], ?> clm : columnsList) {
                if (clm.getText().equals(varName)) {
                    clm.setSortable(true);
                    getColumns().add(clm);
                    clm.setSortType(TableColumn.SortType.DESCENDING);
                    clm.setMaxWidth(getWidth()/columns);
                    clm.setPrefWidth(getWidth()/columns);
                    getSortOrder().add(clm);
                    break;
                }
            }
        }
        getColumns().add(clm_function);
        clm_function.setPrefWidth(getWidth()/columns);
        clm_function.setMaxWidth(getWidth()/columns);
        // Applies the sort order, so the first row is again all ones in the new column order.
        sort();

        TableHeaderRow header = (TableHeaderRow) lookup("TableHeaderRow");
        // Disables the header so clicks cannot change the sort or the column order.
        header.setDisable(true);
    }

}
