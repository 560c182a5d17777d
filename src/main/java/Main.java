import SolveFen.BDDExporter;

import graph.Graph;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import params.BDDParams;

import truthtable.Truthtable;

import utility.LayoutCommon;
import utility.Utility;

/**
 * Diese Klasse stellt die Benutzeroberfläche des Programmes dar.
 *
 * Sie dient als Startpunkt der Anwendung
 */
public class Main extends Application {

    /** Logger Instanz */
    private static final Logger LOG = LoggerFactory.getLogger(Main.class);
    
    /** Abstand für das Layout */
    private static final int PADDING = LayoutCommon.getGap();
    
    /** Diese Referenz wird benötigt, wenn das Benutzerinterface kompakt werden soll */
    private Stage stage;
    
    private Locale locale = Locale.ENGLISH;
    /**
     * This is declared before every field that reads it, because field initializers run in order.
     * Moving it lower would leave bundle null for those fields.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("ResourceBundle", locale);
    
    private Menu menu_language = new Menu(bundle.getString("menu.language"));
    
    /** Die Wertetabelle enthält die Daten zur BDD */
    private Truthtable truthtable = new Truthtable(3, false);

    private Pane pane_truthtable = new Pane();

    /** Im VBox für den Graph wird auch die Buttonleiste integriert */
    private VBox vbox_graph = new VBox();

    /** Der Graph stellt den BDD Baum dar */
    private Graph graph;

    /** Enthält Informationen für den Endnutzer */
    private Label lbl_explanation = new Label();
    /**
     * This holds one text per step shown, so stepping back can restore the text of the step
     * before.
     */
    private List<String> explanations = new LinkedList<>();

    private VBox vbox_variables = new VBox();
    private ChoiceBox<Integer> cb_numVar = new ChoiceBox<>();
    private ChoiceBox<BDDType> cb_type = new ChoiceBox<>();
    private TextField tf_vars_ordering = new TextField();
    /**
     * This must agree with the default three-variable table, the choice box value and the "123"
     * order set in start.
     */
    private int vars = 3;
    
    private Button btn_nextStep = new Button(">");
    private Button btn_prevStep = new Button("<");
    private Button btn_firstStep = new Button("|<");
    private Button btn_lastStep = new Button(">|");
    private Button btn_latex = new Button("Latex");

    private Button btn_newTruthtable = new Button(bundle.getString("btn.newTruthtable"));
    private Button btn_change_order = new Button(bundle.getString("btn.changeOrder"));
    private Button btn_showBDD = new Button(bundle.getString("btn.showBDD"));
    
    /** Tooltips */
    private Tooltip ttip_numVarChoiceBox = new Tooltip(bundle.getString("ttip.numVarChoiceBox"));
    private Tooltip ttip_dontCaresCheckBox = new Tooltip(bundle.getString("ttip.dontCaresCheckBox"));
    private Tooltip ttip_orderingTextfield = new Tooltip(bundle.getString("ttip.orderingTextfield"));
    private Tooltip ttip_truthtable = new Tooltip(bundle.getString("ttip.truthtable"));
    private Tooltip ttip_firstStepButton = new Tooltip(bundle.getString("ttip.firstStepButton"));
    private Tooltip ttip_lastStepButton = new Tooltip(bundle.getString("ttip.lastStepButton"));
    private Tooltip ttip_prevStepButton = new Tooltip(bundle.getString("ttip.prevStepButton"));
    private Tooltip ttip_nextStepButton = new Tooltip(bundle.getString("ttip.nextStepButton"));
    private Tooltip ttip_changeOrderButton = new Tooltip(bundle.getString("ttip.changeOrderButton"));
    private Tooltip ttip_newTableButton = new Tooltip(bundle.getString("ttip.newTableButton"));
    private Tooltip ttip_showGraphButton = new Tooltip(bundle.getString("ttip.showGraphButton"));


    /** Für Latex */
    private BDDParams params = new BDDParams();




    /** Initialisiert alle benötigten Referenzen und wird nicht explizit aufgerufen */
    @Override
    public void start(Stage stage) {
        
        // This runs on the JavaFX thread after launch. The step buttons stay disabled until a BDD
        // exists, since their handlers use graph.
        LOG.info("Starting program.");

        // Menüleiste für Sprache
        MenuBar menuBar = new MenuBar();
        RadioMenuItem german = new RadioMenuItem("Deutsch");
        german.setOnAction(event -> {
            locale = Locale.GERMAN;
            translate();
        });
        RadioMenuItem english = new RadioMenuItem("English");
        english.setOnAction(event -> {
            locale = Locale.ENGLISH;
            translate();
        });
        ToggleGroup toggleGroup = new ToggleGroup();
        toggleGroup.getToggles().addAll(german, english);
        toggleGroup.selectToggle(english);
        menu_language.getItems().addAll(german, english);
        menuBar.getMenus().add(menu_language);
        // On platforms with a system menu bar, the language menu appears there instead of inside
        // the window.
        menuBar.setUseSystemMenuBar(true);
        


        // Buttons registrieren

        // Diese Buttons werden erst nach dem Anzeigen der BDD freigeschaltet
        btn_nextStep.setDisable(true);
        btn_prevStep.setDisable(true);
        btn_lastStep.setDisable(true);
        btn_firstStep.setDisable(true);
        btn_latex.setDisable(true);

        btn_newTruthtable.setOnAction(event -> onNewTruthtableButtonClicked());
        btn_showBDD.setOnAction(event -> onShowBDDButtonClicked());
        btn_nextStep.setOnAction(event -> onNextStepButtonClicked());
        btn_prevStep.setOnAction(event -> onPrevStepButtonClicked());
        btn_change_order.setOnAction(event -> onChangeOrderButtonClicked());
        btn_firstStep.setOnAction(event -> onFirstStepButtonClicked());
        btn_lastStep.setOnAction(event -> onLastStepButtonClicked());
        btn_latex.setOnAction(event -> onLatexButtonClicked());

        Tooltip.install(cb_numVar, ttip_numVarChoiceBox);
        Tooltip.install(tf_vars_ordering, ttip_orderingTextfield);
        Tooltip.install(truthtable, ttip_truthtable);
        Tooltip.install(btn_firstStep, ttip_firstStepButton);
        Tooltip.install(btn_lastStep, ttip_lastStepButton);
        Tooltip.install(btn_prevStep, ttip_prevStepButton);
        Tooltip.install(btn_nextStep, ttip_nextStepButton);
        Tooltip.install(btn_change_order, ttip_changeOrderButton);
        Tooltip.install(btn_newTruthtable, ttip_newTableButton);
        Tooltip.install(btn_showBDD, ttip_showGraphButton);

        // Scene erstellen

        cb_numVar.getItems().addAll(2, 3, 4);
        cb_numVar.setValue(3);
        tf_vars_ordering.setPromptText("123");

        // Parameter muss hier nun auch schon gesetzt werden
        params.setVarNumber(3);
        params.setVarOrder("123");

        cb_type.getItems().addAll(BDDType.values());
        cb_type.setValue(BDDType.STANDARD);

        // Teile des Layouts conainer erstellen
        HBox hb_truthtable_params = new HBox();
        hb_truthtable_params.setSpacing(PADDING);
        hb_truthtable_params.setAlignment(Pos.CENTER_LEFT);
        hb_truthtable_params.getChildren().addAll(cb_numVar, cb_type, btn_newTruthtable);

        // Man muss die Pane inititalisieren und dann das Child hinzufügen
        pane_truthtable.getChildren().add(truthtable);

        // Reihenfolge der Variablen
        HBox hb_ordering = new HBox();
        hb_ordering.setSpacing(PADDING);
        hb_ordering.getChildren().addAll(tf_vars_ordering, btn_change_order);

        // Container für Tabelle
        vbox_variables.setSpacing(PADDING);
        vbox_variables.setPadding(new Insets(PADDING, PADDING, PADDING, PADDING));
        vbox_variables.getChildren().addAll(hb_truthtable_params, pane_truthtable, hb_ordering, btn_showBDD);

        // Box für Anweisungen / Beschreibung
        lbl_explanation.setStyle("-fx-font-size: 20;");
        lbl_explanation.setPadding(new Insets(PADDING, PADDING, PADDING, PADDING));


        /*
         * Leiste mit Buttons zum Navigieren
         */
        HBox hb_buttonsGraph = new HBox();
        hb_buttonsGraph.setSpacing(PADDING);
        hb_buttonsGraph.setAlignment(Pos.CENTER);
        hb_buttonsGraph.getChildren().addAll(btn_firstStep, btn_prevStep, btn_nextStep, btn_lastStep, btn_latex);

        vbox_graph.setPadding(new Insets(PADDING, PADDING, PADDING, PADDING));
        vbox_graph.getChildren().add(hb_buttonsGraph);

        BorderPane root = new BorderPane();
        HBox hbox_truthtable = new HBox();

        Separator separator = new Separator();
        separator.setOrientation(Orientation.VERTICAL);
        hbox_truthtable.getChildren().addAll(vbox_variables, separator);

        VBox vbox_explanation = new VBox();
        vbox_explanation.getChildren().addAll(new Separator(), lbl_explanation);

        root.setLeft(hbox_truthtable);
        root.setCenter(vbox_graph);
        root.setBottom(vbox_explanation);
        root.setTop(menuBar);
        Scene scene = new Scene(root);

        stage.setScene(scene);
        stage.setTitle("BDD Visualizer");
        // This is kept so later handlers can call sizeToScene when the table or graph changes
        // size.
        this.stage = stage;
        stage.show();
        stage.toFront();
    }

    /**
     * Behandelt einen Latex-Button-Klick.
     * 
     * Erstellt eine Latex-Generator-Instanz.
     */
    private void onLatexButtonClicked() {
        Stage latexExporter = new Stage();
        // Each click opens a separate window. The exporter gets params as set by the last show,
        // new-table or order action.
        BDDExporter exporter = new BDDExporter(params);
        try {
            exporter.start(latexExporter);
        } catch (Exception e) {
            // The failure is only logged; the main window stays usable.
            LOG.error("Latex generator could not be started");
        }
    }
    
    /**
     * Behandelt einen Neue-Wertetabelle-Button-Klick.
     *
     * Generiert eine neue Wertetabelle entsprechend der gewählten Einstellungen.
     */
    private void onNewTruthtableButtonClicked() {
        
        //enable language selection
        menu_language.setDisable(false);

        // Anweisungstext zurücksetzen
        lbl_explanation.setText("");

        // Buttons deaktivieren
        btn_nextStep.setDisable(true);
        btn_prevStep.setDisable(true);
        btn_lastStep.setDisable(true);
        btn_firstStep.setDisable(true);
        btn_latex.setDisable(true);

        // Graph entfernen
        vbox_graph.getChildren().remove(graph);
        explanations.clear();

        // Down't cares ja oder nein?
        boolean dc = cb_type.getValue() != BDDType.STANDARD;

        // Anzahl der Variablen auslesen
        vars = cb_numVar.getValue();
        params.setVarNumber(vars);

        LOG.debug("Requested: " + vars + " vars, dc? " + dc);
        truthtable = new Truthtable(vars, dc);
        
        tf_vars_ordering.setText("");
        // The text field is cleared, so the default order goes into params and appears only as the
        // prompt.
        String varOrder = Utility.getOrderingForKVariables(vars);
        tf_vars_ordering.setPromptText(varOrder);
        params.setVarOrder(varOrder);

        pane_truthtable.getChildren().clear();
        pane_truthtable.getChildren().add(truthtable);
        Tooltip.install(truthtable, new Tooltip("Click on a Y-cell to toggle its value"));
        pane_truthtable.layout();
        LOG.info("New truthtable displayed");
        
        // A table with more variables needs more room, so the window is resized.
        stage.sizeToScene();
    }
    
    /**
     * Behandelt einen Gehe-zum-Ende-Button-Klick.
     *
     * Navigiert zum Endzustand des Baumes, d.h. alle Schritte abgearbeitet.
     */
    private void onLastStepButtonClicked() {
        LOG.info("Displaying last step.");
        btn_lastStep.setDisable(true);
        btn_nextStep.setDisable(true);
        btn_firstStep.setDisable(false);
        btn_prevStep.setDisable(false);
        // Each step's text is recorded, so stepping back from the end restores them one by one.
        while(!graph.reachedLastStep()) {
            String s = graph.nextStep();
            addExplanation(s);
        }
        // The label shows the end notice, while the list keeps the last step's text.
        lbl_explanation.setText(bundle.getString("graph.isLastStep"));
    }
    
    /**
     * Behandelt einen Gehe-zum-Anfang-Button-Klick.
     *
     * Alle Schritte bis zum ersten Schritt rückführen.
     * Zeigt dann den ursprünglichen Baumgraphen an.
     */
    private void onFirstStepButtonClicked() {
        LOG.info("Displaying first step.");
        btn_firstStep.setDisable(true);
        btn_prevStep.setDisable(true);
        btn_nextStep.setDisable(false);
        btn_lastStep.setDisable(false);
        // After rewinding, the list holds only the first step's text, matching a graph at its
        // first step.
        explanations.clear();
        addExplanation(graph.firstStep());
    }
    
    /**
     * Behandelt einen Schritt-vorwärts-Button-Klick.
     *
     * Navigiert einen Schritt weiter im Baum und ändert die Beschreibung.
     */
    private void onNextStepButtonClicked() {
      

        if(graph != null) {

            btn_prevStep.setDisable(false);
            btn_firstStep.setDisable(false);

            // The final step is shown by the click before. Only the next click disables the
            // forward buttons and shows the end notice.
            if(graph.reachedLastStep()) {
                btn_nextStep.setDisable(true);
                btn_lastStep.setDisable(true);
                lbl_explanation.setText(bundle.getString("graph.isLastStep"));
            } else {
                String s = graph.nextStep();
                addExplanation(s);
            }

            graph.layout();
        }
    }
    
    /**
     * Behandelt einen Schritt-zurück-Button-Klick.
     * 
     * Navigiert einen Schritt zurück im Baum und ändert die Beschreibung.
     */
    private void onPrevStepButtonClicked() {
        
        if(graph != null) {
        
            btn_nextStep.setDisable(false);
            btn_lastStep.setDisable(false);
            
            // The same holds going back: the click made at the first step only disables the back
            // buttons.
            if(graph.reachedFirstStep()) {
                btn_firstStep.setDisable(true);
                btn_prevStep.setDisable(true);
                lbl_explanation.setText(bundle.getString("graph.isFirstStep"));
            } else {
                // The text and the graph each move back by one step, so the list length keeps
                // matching the step shown.
                removeLastExplanation();
                graph.prevStep();
            }
        }
    }
    
    /**
     * Behandelt einen Sortieren-Button-Klick.
     * 
     * Überprüft ob geänderte Sortierung gültig ist und führt Sortierung aus.
     */
    private void onChangeOrderButtonClicked() {

        lbl_explanation.setText("");
        
        // Ist die Tabelle schon instanziiert?
        if(truthtable != null) {
            String newOrder = tf_vars_ordering.getText();
            
            // Only valid input reorders. Invalid input leaves the table and params unchanged and
            // puts the reason in the label.
            if(validateOrder(newOrder)) {
                truthtable.reorder(newOrder);
                params.setVarOrder(newOrder);
            }
        }
    }

    /** 
     * Behandelt einen BDD-anzeigen-Button-Klick.
     *
     * Generiert nun die BDD und stellt diese dar.
     * Deaktiviert auch die Sprachauswahl.
     * 
     * */
    private void onShowBDDButtonClicked() {
        
        // Sprachauswahl deaktivieren
        menu_language.setDisable(true);

        // Language switching stays off while a graph exists, because the graph is built with the
        // bundle current at this moment. A new table turns it back on.
        String s = truthtable.getFunction();

        // search for don't care symbols iff necessary
        boolean lazy = (cb_type.getValue() == BDDType.DC_LAZY);

        graph.node.Node tree = new graph.node.Node(s, lazy);

        params.setBead(s);
        params.setLazy(lazy);

        // Graphen erzeugen und zentrieren
        vbox_graph.getChildren().remove(graph);
        // Any previous graph was removed just above, so the box holds at most one graph.
        graph = new Graph(tree, bundle);
        // The graph height follows the left column minus the show button and both paddings. For
        // example, a 400 column, 30 button and padding 10 give a minimum of 350.
        graph.setMinHeight(vbox_variables.getHeight() - btn_showBDD.getHeight() - 2*PADDING);
        // Index 0 places the graph above the navigation bar.
        vbox_graph.getChildren().add(0, graph);
        stage.sizeToScene();

        // The labels use the field text as typed, which is empty unless an order was entered since
        // the last new table.
        graph.addLabels(tf_vars_ordering.getText());

        Tooltip.install(graph, new Tooltip(bundle.getString("ttip.graph")));

        // This is the first list entry; the step handlers add to or remove from here.
        addExplanation(bundle.getString("graph.enteredFunction"));

        // Buttons aktivieren
        btn_lastStep.setDisable(false);
        btn_nextStep.setDisable(false);
        // At the first step there is nothing to go back to.
        btn_prevStep.setDisable(true);
        btn_firstStep.setDisable(true);

        btn_latex.setDisable(false);
    }

    private void addExplanation(String expl) {
        lbl_explanation.setText(expl);
        explanations.add(expl);
    }

    private void removeLastExplanation() {
        int index = explanations.size() - 1; // index of the last one
        // This needs at least two entries. The entry before the last becomes the label, since that
        // step is shown again. For example, [a, b, c] leaves label b and list [a, b].
        String last_expl = explanations.get(index-1);
        explanations.remove(index); // remove the last one
        if(last_expl != null) {
            lbl_explanation.setText(last_expl);
        }
    }

    private void translate() {
        // Only the texts set below change. The step buttons keep their fixed symbols, and the text
        // already in the explanation label keeps its language.
        bundle = ResourceBundle.getBundle("ResourceBundle", locale);
        
        // Übersetze Buttons
        btn_change_order.setText(bundle.getString("btn.changeOrder"));
        menu_language.setText(bundle.getString("menu.language"));
        btn_newTruthtable.setText(bundle.getString("btn.newTruthtable"));
        btn_showBDD.setText(bundle.getString("btn.showBDD"));

        // Übersetze Tooltips
        ttip_numVarChoiceBox.setText(bundle.getString("ttip.numVarChoiceBox"));
        ttip_dontCaresCheckBox.setText(bundle.getString("ttip.dontCaresCheckBox"));
        ttip_orderingTextfield.setText(bundle.getString("ttip.orderingTextfield"));
        ttip_truthtable.setText(bundle.getString("ttip.truthtable"));
        ttip_firstStepButton.setText(bundle.getString("ttip.firstStepButton"));
        ttip_lastStepButton.setText(bundle.getString("ttip.lastStepButton"));
        ttip_prevStepButton.setText(bundle.getString("ttip.prevStepButton"));
        ttip_nextStepButton.setText(bundle.getString("ttip.nextStepButton"));
        ttip_changeOrderButton.setText(bundle.getString("ttip.changeOrderButton"));
        ttip_newTableButton.setText(bundle.getString("ttip.newTableButton"));
        ttip_showGraphButton.setText(bundle.getString("ttip.showGraphButton"));
    }

    /**
     * Prüft eine neue Variablen-Reihenfolge
     * 
     * Folgende Tests werden durchgeführt:
     *  * String darf nicht leer sein
     *  * String sollte nur die Anzahl der Variablen enthalten
     *  * String sollte alle Elemente enthalten 
     * 
     * @param newOrder Der neue String welcher für die Sortierung genutzt werden soll.
     * @return true wenn keine Fehler aufgetreten sind, sonst false
     */
    private boolean validateOrder(String newOrder) {

        if(newOrder == null || newOrder.isEmpty()) {
            lbl_explanation.setText(bundle.getString("order.notSpecified"));
            return false;
        }

        // Together with the contains checks, this allows only permutations. For vars = 3, "312"
        // passes, "3124" is too long and "113" lacks 2.
        if (newOrder.length() > vars) {
            lbl_explanation.setText(bundle.getString("order.tooMany"));
            return false;
        }

        // Man muss hier mindestens die Variablen 1 und 2 eingegeben haben
        if(!newOrder.contains("1") || !newOrder.contains("2")) {
            lbl_explanation.setText(bundle.getString("order.invalid"));
            return false;
        }

        // Um 3 Variablen eingeben zu können
        if(vars > 2) {
            if(!newOrder.contains("3")) {
                lbl_explanation.setText(bundle.getString("order.invalid"));
                return false;
            }
        }

        // Um 4 Variablen eingeben zu können
        if(vars > 3) {
            if(!newOrder.contains("4")) {
                lbl_explanation.setText(bundle.getString("order.invalid"));
                return false;
            }
        }

        return true;
    }

    /**
     * Startet die JavaFX-Anwendung.
     */
    public static void main() {
        // This blocks until the JavaFX application exits; start is then called on the JavaFX
        // thread.
        launch();
    }
}
