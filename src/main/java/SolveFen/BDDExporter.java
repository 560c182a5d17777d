/*
 * Shows a JavaFX window with LaTeX for a Boolean function: the preamble packages, a truth table
 * built from the parameters' variable order and bead string, and a TikZ figure of its BDD beside
 * an on-screen drawing. start places two text areas next to a fixed 500 by 500 pane, then builds,
 * positions and draws the BDD there before filling in the text. The TikZ text is read from
 * BDD_DAG's static node map, so the BDD must be built first.
 */
package SolveFen;

import javafx.application.Application;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import params.BDDParams;

import truthtable.VariableNames;

public class BDDExporter extends Application{
	private PaneWithSizeSetting pane = new PaneWithSizeSetting();
	private BDDParams params;
	private TextArea packagesLatex = new TextArea();
	private TextArea truthtableLatex = new TextArea();
	private Button btn_finishedBDD = new Button("Finished");
	private BDD_DAG bdd;
	private String table;
	
	public BDDExporter(BDDParams params){
		this.params = params;
	}
	public void start(Stage stage) throws Exception{
		pane.setSize(500, 500);
		pane.setMinSize(500, 500);
		pane.setMaxSize(500, 500);
		pane.setPrefSize(500,500);
		
		Text packageLabel = new Text("Required packages:");
		packageLabel.setStyle("-fx-font-weight: bold");
		Text figureLabel = new Text("Code for truth table and BDD:");
		figureLabel.setStyle("-fx-font-weight: bold");
		
		HBox hBox = new HBox();
		VBox vBoxLatex = new VBox();
		vBoxLatex.getChildren().addAll(packageLabel,packagesLatex,figureLabel,truthtableLatex);
		VBox vBoxBDD = new VBox();
		vBoxBDD.setAlignment(Pos.CENTER);
		vBoxBDD.getChildren().addAll(pane,btn_finishedBDD);
		hBox.getChildren().addAll(vBoxLatex,vBoxBDD);

		Scene scene = new Scene(hBox);
		stage.setScene(scene);
		stage.setTitle("BDD Exporter");
		stage.show();
		stage.toFront();

		// Heights are read after show(), once the window has been laid out; the package area gets
		// a third of the column height and the table area two thirds.
		packagesLatex.setPrefHeight(vBoxLatex.getHeight()/3);
		truthtableLatex.setPrefHeight(2.0*vBoxLatex.getHeight()/3);
		pane.setPrefHeight(vBoxLatex.getHeight()-btn_finishedBDD.getHeight()*10);

		packagesLatex.setText(returnPackages());
		table = genTable();
		showBDD();
		truthtableLatex.setText(table+"\n"+BDD_DAG.generateLatex());
		
		// Generating the text again on click picks up x positions changed by dragging nodes in the
		// pane.
		btn_finishedBDD.setOnAction(actionEvent -> truthtableLatex.setText(table+"\n"+BDD_DAG.generateLatex()));
	}
	
	private String returnPackages(){
		return "\\usepackage{booktabs}\n"+
				"\\usepackage{tikz}\n"+
				"\n" +
				"\\usetikzlibrary{\n" +
				"	%positioning,\n" +
				"	shapes,\n" +
				"}\n" +
				"\n" +
				"\\tikzset{\n" +
				"	zeroarrow/.style = {-stealth,dashed},\n" +
				"	onearrow/.style = {-stealth,solid},\n" +
				"	e/.style = {ellipse,draw,solid,minimum width=2em,\n" +
				"		minimum height=2em},\n" +
				"	r/.style = {rectangle,draw,solid,minimum width=2em,\n" +
				"		minimum height=2em}\n" +
				"}";
	}
	
	private String genTable(){
		String s = "\\begin{figure}\n"+
		"\\begin{tabular}{c";
		// The column spec has one c per variable plus the leading one for the result column; the
		// header row leaves that last cell empty after its final &.
		for(int i=0;i<params.getVarNumber();i++){
			s+="c";
		}
		s+="}\n"+
		"\\toprule\n";
		
		for(int i=0;i<params.getVarNumber();i++){
			s+= "\\textbf{"+VariableNames.getLabelByChar(params.getVarOrder().charAt(i))+"} & ";
		}
		
		s+=" \\\\\n"+
		"\\midrule\n";
		int rows = (int) Math.pow(2, params.getVarNumber());
		// Rows run from all ones down to all zeros while the bead is read from its start: with two
		// variables, i=3 gives row 11 with bead character 0, and i=0 gives row 00 with character
		// 3.
		for(int i = rows-1; i>=0;i--){
			String row = Integer.toBinaryString(i);
			// Pads with leading zeros, so i=1 with three variables becomes 001.
			while(row.length()!=params.getVarNumber()){
				row = "0"+row;
			}
			for(int j=0; j<params.getVarNumber();j++) {
				s += row.charAt(j)+" & ";
			}
			s+=params.getBead().charAt(rows-i-1)+"\\\\\n";
		}
		
		return s+"\\bottomrule\n" +
				"\\end{tabular}\n"+
				"\\end{figure}\n";
	}

	private void showBDD(){
		bdd = BDD_DAG.construct_wrapper(params.getBead(), params.isLazy());
		BDD_DAG.calculatePosition(bdd);
		BDD_DAG.display(pane, bdd);
	}
}
