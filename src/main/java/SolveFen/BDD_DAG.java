package SolveFen;

import classify.ClassifyBead;
import classify.NodeType;

import graph.node.BranchType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utility.Utility;

/**
 * A representation of a BDD as a DAG. Special properties should be read on individual fields, with special attention to
 * {@link BDD_DAG#nodes}, {@link BDD_DAG#displayed} and {@link BDD_DAG#display(Pane, BDD_DAG)}.<br>
 * Generally, use starts with one call to {@link BDD_DAG#construct_wrapper(String, boolean)}, but even if lazy-loading is not used, only
 * {@link BDD_DAG#bead} and {@link BDD_DAG#isFinal} contain the correct values.
 * Always follow up with {@link BDD_DAG#calculatePosition(BDD_DAG)} to set the position.
 * Finally, create images by:<br>
 * * {@link BDD_DAG#display(Pane, BDD_DAG)}
 * * {@link BDD_DAG#generateLatex()}
 */
public class BDD_DAG {

	/**
	 * A HashMap of all created nodes, identified by the correct bead.
	 */
	private static HashMap<String, BDD_DAG> nodes = new HashMap<>();
	private static final Logger LOG = LoggerFactory.getLogger(BDD_DAG.class);

	private static double maxY;

	private StackPane node;

	private double x;
	private double y; // ~level, 1 = ^bead

	private String bead;
	private int level;

	private BDD_DAG left;
	private BDD_DAG right;

	private BDD_DAG parent;
	private List<BDD_DAG> parents = new LinkedList<>();

	private boolean isFinal= false;
	private static int LEVELS;
	
	private boolean displayed = false;

	/**
	 * Displays the BDD rooted at root recursively in the pane pane.
	 * @param pane The pane (= container) in which the BDD shall be displayed.
	 * @param root The root of the BDD, where the root of the graph lies in the BDD.
	 */
	public static void display(Pane pane, BDD_DAG root){

		// Must come first because placing nodes reads maxY.
		calculateMaxY(pane);
		Stack<BDD_DAG> stack = new Stack<>();
		stack.push(root);
		root.setUpNodeIfNotAlready();
		addNodeToPaneIfNotAlready(pane, root);

		// A node shared by several parents may be popped more than once; the displayed flag keeps
		// it from being added twice.
		while(!stack.isEmpty()) {
			BDD_DAG n = stack.pop();
			if (!n.isFinal) {
				n.left.setUpNodeIfNotAlready();
				n.right.setUpNodeIfNotAlready();
				addNodeToPaneIfNotAlready(pane, n.left);
				addNodeToPaneIfNotAlready(pane, n.right);
				// Layout gives the new nodes their sizes, which connectNodes reads for the line
				// ends.
				pane.layout();
				pane.getChildren().add(connectNodes(n, n.left, BranchType.LEFT));
				pane.getChildren().add(connectNodes(n, n.right, BranchType.RIGHT));
				stack.push(n.left);
				stack.push(n.right);
			}
		}
	}

	/**
	 * Calculates the maximal y to fit all nodes into the pane, saves it in maxY
	 * @param pane The pane, which is destination for the display
	 */
	private static void calculateMaxY(Pane pane){
		StackPane sp = new StackPane();
		Text text = new Text("2");
		double textWidth = text.getLayoutBounds().getWidth();
		double textHeight = text.getLayoutBounds().getHeight();
		Rectangle r = new Rectangle(textWidth + 5, textHeight + 5);
		sp.getChildren().add(r);
		pane.getChildren().add(sp);
		// Layout is forced so the probe has a height; it is removed again right after.
		pane.layout();
		// Measured with a one-character final box so that y=1 nodes stay inside: a 500 high pane
		// and a 20 high box give maxY 475.
		maxY = pane.getHeight() - sp.getHeight() - 5;
		pane.getChildren().remove(sp);
	}

	/**
	 * Adds a node (=bead, subbranch, ...) to the pane, if it was not added before.<br>
	 * This is done by checking the field {@link BDD_DAG#displayed}.
	 * @param pane The display target pane
	 * @param node The node being displayed
	 */
	private static void addNodeToPaneIfNotAlready(Pane pane, BDD_DAG node){
		if(node.displayed){
			return;
		}
		double maxX = pane.getWidth();
		pane.getChildren().add(node.node);
		pane.layout();
		// x in [0,1] spans the pane width minus the node's own, so x=1 still fits; with width 500
		// and a node 30 wide, x=.5 gives 235.
		node.node.setTranslateX(node.x*(maxX-node.node.getWidth()));
		node.node.setTranslateY(node.y*maxY);
		node.displayed = true;
		// Dragging is horizontal only and clamped to the pane; unmanaging the node keeps layout
		// passes from moving it, and x is rewritten so generateLatex picks up the new place.
		node.node.setOnMouseDragged(event -> {
			node.node.setManaged(false);
			if(node.node.getTranslateX()+event.getX()<0){
				node.node.setTranslateX(0);
				node.x = 0;
			} else if(node.node.getTranslateX()+event.getX()>maxX-node.node.getWidth()){
				node.node.setTranslateX(maxX - node.node.getWidth());
				node.x = 1;
			} else {
				node.node.setTranslateX(node.node.getTranslateX() + event.getX());
				node.x = node.node.getTranslateX()/maxX;
			}
			event.consume();
		});
	}

	/**
	 * Forms a fancily styled connection between the parent and the child node.<br>
	 * Or, a line.
	 * @param parent The parent node
	 * @param child The child node
	 * @param branch The branch, which connects the two
	 * @return A fancily styled connection between the parent and the child node.<br>
	 * Or, a line.
	 */
	private static Line connectNodes(BDD_DAG parent, BDD_DAG child, BranchType branch){
		Line line = new Line();
		// converts the values in the middle, not begin, of the respective variable.
		if(branch== BranchType.LEFT){
			// Start and end x are bound to the translation so lines follow a horizontal drag; y
			// stays fixed because nodes only move sideways.
			line.startXProperty().bind(parent.node.translateXProperty().add(parent.node.getWidth()/2));
			line.setStartY(parent.node.getTranslateY() + parent.node.getHeight());
			line.setStyle("-fx-stroke-width: 2");
		} else {
			line.startXProperty().bind(parent.node.translateXProperty().add(parent.node.getWidth()/2));
			line.setStartY(parent.node.getTranslateY() + parent.node.getHeight());
			// Right edges are dashed, matching zeroarrow in generateLatex; left ones are solid
			// like onearrow.
			line.setStyle("-fx-stroke-width: 2; -fx-stroke-dash-array: 6 6");
		}
		line.setEndY(child.node.getTranslateY());
		line.endXProperty().bind(child.node.translateXProperty().add(child.node.getWidth()/2));
		return line;
	}

	/**
	 * Puts the text within the node in a StackPane and then within a round or rectangular frame.
	 * Calculates a size to keep in mind, in order to place the node at the correct x y positions.
	 */
	private void setUpNodeIfNotAlready(){
		if(displayed){
			return;
		}
		StackPane sp = new StackPane();
		Text text = new Text(bead);
		double textWidth = text.getLayoutBounds().getWidth();
		double textHeight = text.getLayoutBounds().getHeight();
		if(isFinal){
			Rectangle r = new Rectangle(textWidth + 5, textHeight + 5);
			r.setStyle("-fx-fill: white; -fx-stroke: black; -fx-stroke-width: 2px;");
			sp.getChildren().add(r);
		} else {
			Ellipse ell = new Ellipse(textWidth, textHeight);
			ell.setStyle("-fx-fill: white; -fx-stroke: black; -fx-stroke-width: 2px;");
			sp.getChildren().add(ell);
		}
		sp.getChildren().add(text);
		node = sp;
	}

	/**
	 * Returns a TikZ string, such that the BDD rooted at root can be exported to LaTeX.
	 * @return A TikZ string, such that the BDD rooted at root can be exported to LaTeX.
	 */
	public static String generateLatex(){
		String latex = "";
		latex += "\\begin{figure}\n";
		latex += "	\\begin{tikzpicture}[node distance=1.5cm and 1cm]\n";
		// Nodes are declared before any edge, since TikZ names must exist before edges refer to
		// them; map order does not matter because positions are absolute.
		for(String bead : nodes.keySet()){
			BDD_DAG n = nodes.get(bead);
			char ntype = n.isFinal? 'r' : 'e';
			// y is scaled by 10 and negated so deeper levels go down, e.g. y=.5 gives -5.
			latex = latex + "	\\node["+ ntype + "] at (" + n.x + "\\textwidth, -" + (n.y*10) + ") (" + bead + ") {" + bead + "};\n";
		}
		for (BDD_DAG node : nodes.values()){
			if(!node.isFinal){
				latex = latex + "	\\draw[onearrow] (" + node.bead + ") -- (" + node.left.bead + ");\n";
				latex = latex + "	\\draw[zeroarrow] (" + node.bead + ") -- (" + node.right.bead + ");\n";
			}
		}
		latex = latex + "	\\end{tikzpicture}\n\\end{figure}";
		return latex;
	}

	/**
	 *	Calculates the x-position for each node, starting with the nodes that have a root near the root.<br>
	 *	Arbitrary naming.
	 */
	public static void calculatePosition(BDD_DAG root){
		root.x = .5; // sets the root in the middle
		root.calculateXPrimitive();
	}

	/**
	 * Calculates the mean of the parent x values and sets its own x to that.
	 */
	private void calculateXTrainstation(){
		if(parents.isEmpty()){
			x = .5;
		} else {
			double sum = 0;
			String s = "";
			for(BDD_DAG par : parents){
				s = s +par.x + " ";
				sum += par.x;
			}
			s = s+ " ---"+parents.size();
			x = sum/parents.size();
			s = s + "===="+x;
			LOG.info(s);
		}
		if(!isFinal){
			left.calculateXTrainstation();
			right.calculateXTrainstation();
		}
	}

	/**
	 * Recursively sets the x values of its children by taking half of the difference between itself and 0 or 1.
	 */
	private void calculateXPrimitive(){
		if(this.isFinal){
			return;
		}
		// Each child moves halfway toward its edge: x=.5 gives .25 and .75, and .25 gives .125 and
		// .625. A shared node keeps the value of its last visit.
		left.x = x/2.0;
		right.x = x+(1-x)/2.0;
		left.calculateXPrimitive();
		right.calculateXPrimitive();
	}

	private BDD_DAG() {

	}

	/**
	 * "Constructs" the BDD out of the given parameter, but it takes them off the nodes HashMap (field of the class).
	 * Only call this once if you are doing lazy-loading and always call it first if no lazy-loading is used.
	 * @param s The bead being transformed to a BDD
	 * @param lazy Whether the lazy loading shall be used.
	 * @return The BDD represented as DAG
	 */
	public static BDD_DAG construct_wrapper(String s, boolean lazy){
		// Clearing the static map discards nodes of any earlier BDD, so generateLatex covers only
		// this one.
		nodes.clear();
		return construct(s, lazy, null);
	}

	/**
	 * "Constructs" the BDD out of the given parameter. Here lies the actual work.
	 * @param s The bead being transformed into a BDD
	 * @param lazy Whether the lazy loading shall be used.
	 * @param parent The parent of the current node. Used for updating lists and tree functionality
	 * @return The node corresponding to the given bead.
	 */
	private static BDD_DAG construct(String s, boolean lazy, BDD_DAG parent) {

		NodeType type = ClassifyBead.classify(s, lazy);

		if(parent ==null) { // only true for first call (root), sets the amount of levels (depth of BDD tree)
			LEVELS = (int) Utility.log2(s.length());
		}

		switch (type) {
			case MIXED:
			case BEAD:
				// Keyed by bead, so equal sub-beads share one node, which turns the tree into a
				// DAG.
				BDD_DAG n = nodes.get(s);
				if (n == null) { // if not yet created in this iteration of construct(s)
					n = new BDD_DAG();
					n.parent = parent;
					n.bead = s;
					// Depth from bead length: with LEVELS 3, length 8 is level 0, length 2 is
					// level 2 with y = 2/3.
					n.level = LEVELS - (int) Utility.log2(s.length());
					n.y = (double) n.level / LEVELS;
					// determining new left and right nodes recursively
					n.left = construct(s.substring(0, s.length() / 2), lazy, n);
					n.right = construct(s.substring(s.length() / 2), lazy, n);
					nodes.put(s, n);

					return n;
				} else { // i.e., n is already in nodes[]
					// The first parent is kept in parent; only later ones go into parents.
					n.parents.add(parent);
					return n;
				}
			case NONMIXED:
			case PRIMITIVE:
			case FINAL:
				// Terminals are keyed by their resolved bead and always sit on the bottom level,
				// whatever their depth.
				s = ClassifyBead.resolveUnmixed(s); // determines the correct bead
				n = nodes.get(s);
				if(n==null){
					n = new BDD_DAG();
					n.bead=s;
					n.isFinal = true;
					n.level = LEVELS;
					n.y = 1;
					nodes.put(s,n);
					return n;
				}
				n.parents.add(parent);
				return n;
			case SQUARE:
				s = ClassifyBead.resolveSquare(s);
				return construct(s, lazy, parent);
			default:
				return null;
		}
	}

}
