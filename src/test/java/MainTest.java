/*
 * Exercises the application end to end through TestFX, clicking the real window and reading back
 * the truth table, graph cells, buttons and exporter text. Each test gets a fresh stage from the
 * start method and all windows are closed afterwards, so no test depends on another. The private
 * helpers find widgets by style class or shown text and turn them into plain values, such as the Y
 * column as a string or the set of node tables, that the assertions compare against.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.Graph;
import graph.cell.Cell;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import truthtable.Truthtable;

/**
 * Drives the real Main as the user does: one test for each job of the window.
 */
@ExtendWith(ApplicationExtension.class)
class MainTest extends FxRobot {

    /**
     * Expected labels are read from the same bundles the window uses, so the assertions follow the
     * resource texts instead of hard-coded words.
     */
    private static final ResourceBundle EN = ResourceBundle.getBundle("ResourceBundle", Locale.ENGLISH);
    private static final ResourceBundle DE = ResourceBundle.getBundle("ResourceBundle", Locale.GERMAN);

    private Stage stage;

    /**
     * Runs before each test and builds a new Main on the stage TestFX supplies, so every test
     * starts from the default table.
     */
    @Start
    void start(Stage stage) {
        this.stage = stage;
        new Main().start(stage);
    }

    /**
     * Closes every stage left open, including the exporter window, so later tests do not find
     * widgets from an earlier one.
     */
    @AfterEach
    void closeWindows() throws Exception {
        FxToolkit.cleanupStages();
    }

    @Test
    void startsWithThreeVariableTable() {
        assertEquals("BDD Visualizer", stage.getTitle());
        assertEquals(8, table().getItems().size());
        // The function string is the Y column read from top to bottom, one character per row.
        assertEquals("00000000", table().getFunction());
        assertFalse(languageMenuDisabled());
        for (String button : List.of("|<", "<", ">", ">|", "Latex")) {
            assertTrue(lookup(button).queryButton().isDisabled(), button);
        }
    }

    @Test
    void languageMenuTranslatesButtonsAndTooltips() {
        clickOn(EN.getString("menu.language")).clickOn("Deutsch");
        assertShown(DE.getString("btn.newTruthtable"));
        assertShown(DE.getString("btn.changeOrder"));
        assertEquals(DE.getString("ttip.showGraphButton"), tooltip(DE.getString("btn.showBDD")));

        clickOn(DE.getString("menu.language")).clickOn("English");
        assertShown(EN.getString("btn.changeOrder"));
        assertEquals(EN.getString("ttip.showGraphButton"), tooltip(EN.getString("btn.showBDD")));
    }

    @Test
    void newTruthtableHasTheChosenVariablesAndType() {
        newTable(4, "DC_LAZY");
        assertEquals(16, table().getItems().size());
        assertEquals(List.of("X1", "X2", "X3", "X4", "Y"), columns());
        assertEquals("1234", lookup(".text-field").queryAs(TextField.class).getPromptText());
        clickOn(yCell(3));
        clickOn(yCell(3));
        assertEquals("000X000000000000", table().getFunction());
    }

    @Test
    void yCellsToggleThroughTheirValues() {
        // In the default table a Y cell cycles 0 then 1 then 0. Under DC_EAGER, and in the DC_LAZY
        // test above, a second click gives X instead.
        clickOn(yCell(1));
        assertEquals("01000000", table().getFunction());
        clickOn(yCell(1));
        assertEquals("00000000", table().getFunction());

        newTable(2, "DC_EAGER");
        clickOn(yCell(0));
        assertEquals("1000", table().getFunction());
        clickOn(yCell(0));
        assertEquals("X000", table().getFunction());
        clickOn(yCell(0));
        assertEquals("0000", table().getFunction());
    }

    @Test
    void changeOrderReordersColumnsAndRowsOrRejectsTheOrder() {
        // Row 2 is the third row counting down from all ones: 111, 110, 101. After order 213 the
        // same assignment reads X2=0, X1=1, X3=1, which is row 4, so the function becomes
        // "00001000".
        clickOn(yCell(2)); // X1=1, X2=0, X3=1
        changeOrder("213");
        assertEquals(List.of("X2", "X1", "X3", "Y"), columns());
        assertEquals("00001000", table().getFunction());

        // Each rejected order must show its message and leave both the columns and the function as
        // the last valid order set them.
        changeOrder("");
        assertShown(EN.getString("order.notSpecified"));
        changeOrder("2134");
        assertShown(EN.getString("order.tooMany"));
        changeOrder("23");
        assertShown(EN.getString("order.invalid"));
        assertEquals(List.of("X2", "X1", "X3", "Y"), columns());
        assertEquals("00001000", table().getFunction());
    }

    @Test
    void showBddDisplaysTheRootInTheChosenOrder() {
        // Rows 0, 2 and 5 give "10100100". Under order 213 those assignments move to rows 0, 4 and
        // 3, so the root shown is "10011000".
        fillY(0, 2, 5);
        changeOrder("213");
        clickOn(EN.getString("btn.showBDD"));
        assertEquals(Set.of("10011000"), nodes());
        // Sorting the level labels by vertical position checks that the variables appear top to
        // bottom in the chosen order.
        List<String> labels = lookup(node -> node instanceof Label && node.getParent() instanceof Graph)
                .queryAllAs(Label.class).stream()
                .sorted((a, b) -> Double.compare(a.getTranslateY(), b.getTranslateY()))
                .map(Label::getText).collect(Collectors.toList());
        assertEquals(List.of("X2:", "X1:", "X3:"), labels);
        assertShown(EN.getString("graph.enteredFunction"));
        assertFalse(lookup(">").queryButton().isDisabled());
        assertFalse(lookup("Latex").queryButton().isDisabled());
        assertTrue(lookup("<").queryButton().isDisabled());
        assertTrue(languageMenuDisabled());
    }

    @Test
    void stepsBuildTheReducedBddAndGoBack() {
        fillY(0, 2, 5);
        clickOn(EN.getString("btn.showBDD"));
        Graph graph = lookup(node -> node instanceof Graph).queryAs(Graph.class);
        assertTrue(graph.reachedFirstStep());
        clickOn(">");
        // "10100100" has both 0 and 1, no X and unequal halves, so it is a bead and splits into
        // "1010" and "0100".
        assertShown("\"10100100\" " + EN.getString("graph.nodeIsBead"));
        assertEquals(Set.of("10100100", "1010", "0100"), nodes());
        clickOn("<");
        assertEquals(Set.of("10100100"), nodes());
        assertShown(EN.getString("graph.enteredFunction"));
        clickOn("<");
        assertShown(EN.getString("graph.isFirstStep"));

        clickOn(">|");
        // After the last step "1010" has become its half "10" because both of its halves are
        // equal, and the leaves are reduced to "0" and "1".
        assertEquals(Set.of("10100100", "10", "0100", "01", "0", "1"), nodes());
        assertShown(EN.getString("graph.isLastStep"));
        assertTrue(lookup(">").queryButton().isDisabled());
        clickOn("|<");
        assertEquals(Set.of("10100100"), nodes());
        assertTrue(graph.reachedFirstStep());
        clickOn(">|");
        assertEquals(Set.of("10100100", "10", "0100", "01", "0", "1"), nodes());
    }

    @Test
    void dontCaresReduceEagerlyOrLazily() {
        newTable(2, "DC_EAGER");
        // Row 2 is clicked twice so it holds X, giving "01X1".
        fillY(1, 2, 2, 3);
        clickOn(EN.getString("btn.showBDD"));
        clickOn(">");
        // Under DC_EAGER the halves "01" and "X1" differ only at an X, so the node is a square and
        // reduces to "01".
        assertShown("\"01X1\" " + EN.getString("graph.nodeIsSquare"));
        clickOn(">|");
        assertEquals(Set.of("01", "0", "1"), nodes());

        newTable(2, "DC_LAZY");
        fillY(1, 2, 2, 3);
        clickOn(EN.getString("btn.showBDD"));
        clickOn(">");
        // Under DC_LAZY the halves must be equal for a square, so "01X1" is mixed and splits. The
        // half "X1" has no 0 and therefore reduces to "1".
        assertShown("\"01X1\" " + EN.getString("graph.nodeIsMixed"));
        assertEquals(Set.of("01X1", "01", "X1"), nodes());
        clickOn(">|");
        assertEquals(Set.of("01X1", "01", "0", "1"), nodes());
    }

    @Test
    void latexExportsTableAndBddInTheLastValidOrder() {
        fillY(0, 2, 5);
        changeOrder("213");
        // The empty order is rejected, so the export must still use 213.
        changeOrder(""); // rejected: the table keeps 213
        clickOn(EN.getString("btn.showBDD"));
        clickOn("Latex");
        Window exporter = window("BDD Exporter");
        List<TextArea> areas = from(exporter.getScene().getRoot()).lookup(".text-area").queryAllAs(TextArea.class)
                .stream().collect(Collectors.toList());
        assertTrue(areas.get(0).getText().contains("\\usepackage{tikz}"));
        String code = areas.get(1).getText();
        assertTrue(code.contains("\\textbf{X2} & \\textbf{X1} & \\textbf{X3} & "), code);
        // These are the four rows with X2=1 in order 213, top to bottom 111, 110, 101, 100, with Y
        // values 1, 0, 0, 1 taken from "10011000".
        assertTrue(code.contains("1 & 1 & 1 & 1\\\\\n1 & 1 & 0 & 0\\\\\n1 & 0 & 1 & 0\\\\\n1 & 0 & 0 & 1\\\\\n"), code);
        assertEquals(7, count(code, "\\node["));
        assertEquals(10, count(code, "\\draw["));
        assertTrue(code.contains("\\draw[onearrow] (10011000) -- (1001);"), code);
        assertTrue(code.contains("\\draw[zeroarrow] (10011000) -- (1000);"), code);
        assertTrue(code.contains("\\node[e] at (0.5\\textwidth, -0.0) (10011000)"), code);

        // Dragging the root's text and pressing Finished must change the generated code, so the
        // root no longer sits at its centred starting position.
        drag(from(exporter.getScene().getRoot()).lookup("10011000").queryAs(Text.class)).moveBy(-60, 0).drop();
        clickOn("Finished");
        String moved = areas.get(1).getText();
        assertFalse(moved.contains("\\node[e] at (0.5\\textwidth, -0.0) (10011000)"), moved);
        assertNotEquals(code, moved);
    }

    private Truthtable table() {
        return lookup(".table-view").queryAs(Truthtable.class);
    }

    private List<String> columns() {
        return table().getColumns().stream().map(c -> c.getText()).collect(Collectors.toList());
    }

    /**
     * Finds the rendered cell of column Y at the given row index; orElseThrow fails the test if
     * that row has no rendered cell.
     */
    private TableCell<?, ?> yCell(int row) {
        return lookup(".table-cell").queryAllAs(TableCell.class).stream()
                .filter(c -> c.getTableColumn().getText().equals("Y") && c.getIndex() == row)
                .findFirst().orElseThrow();
    }

    private void fillY(int... rows) {
        for (int row : rows) {
            clickOn(yCell(row));
        }
    }

    /**
     * Assumes the first choice box sets the variable count and the second sets the table type.
     */
    private void newTable(int vars, String type) {
        List<ChoiceBox> boxes = List.copyOf(lookup(".choice-box").queryAllAs(ChoiceBox.class));
        clickOn(boxes.get(0)).clickOn(String.valueOf(vars));
        clickOn(boxes.get(1)).clickOn(type);
        clickOn(EN.getString("btn.newTruthtable"));
    }

    private void changeOrder(String order) {
        TextField field = lookup(".text-field").queryAs(TextField.class);
        // The clear runs through interact so the field is changed on the FX application thread.
        interact(field::clear);
        clickOn(field).write(order);
        clickOn(EN.getString("btn.changeOrder"));
    }

    /**
     * Reads the table string from the second child of each graph Cell. The result is a set, so
     * equal tables on several cells count once.
     */
    private Set<String> nodes() {
        return lookup(node -> node instanceof Cell).queryAll().stream()
                .map(cell -> ((Text) ((Cell) cell).getChildren().get(1)).getText()).collect(Collectors.toSet());
    }

    private boolean languageMenuDisabled() {
        return lookup(".menu-bar").queryAs(MenuBar.class).getMenus().get(0).isDisable();
    }

    /**
     * Reads the tooltip that JavaFX keeps in the button's properties under this key.
     */
    private String tooltip(String buttonText) {
        Node button = lookup(buttonText).queryButton();
        return ((javafx.scene.control.Tooltip) button.getProperties().get("javafx.scene.control.Tooltip")).getText();
    }

    private void assertShown(String text) {
        assertTrue(lookup(text).tryQuery().isPresent(), text);
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the count is the number of pieces
     * minus one; for example "a[b[" split on "[" gives 3 pieces, hence 2. Pattern.quote stops "["
     * and "\" from being read as regex syntax.
     */
    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
