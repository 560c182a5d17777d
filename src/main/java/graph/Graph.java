package graph;

import classify.NodeType;

import graph.cell.Cell;
import graph.node.BranchType;
import graph.node.Node;

import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utility.Utility;

/**
 * Graph represents a binary decision tree for a Boolean function. It is
 * represented with nodes that are either round (representing Boolean
 * expressions) or square (representing final Boolean values) and lines
 * running from parent node to left or right child node, with left being
 * lower value of branching variable and right being higher value of
 * branching variable.
 */
public class Graph extends Pane {
    private final Logger LOG = LoggerFactory.getLogger(Graph.class);
    private ResourceBundle bundle;
    /**
     * Number of variables in the function
     */
    private int vars;

    /**
     * Height of decision tree from root to final nodes
     */
    private int treedepth;

    /**
     * Last node in the decision tree
     */
    private Node lastNode;
    /**
     * First node in the decision tree
     */
    private Node root;

    /**
     * Stack of nodes - holds top node and each node that is
     * about to enter depth traversal
     */
    private Stack<Node> stack = new Stack<>();

    /**
     * List of nodes that have been displayed
     */
    private List<Node> nodes = new LinkedList<>();

    /**
     * Constructs new Graph.
     *
     * @param root Root node of decision tree for function
     */
    public Graph(Node root, ResourceBundle bundle) {
        this.bundle = bundle;
        setMinHeight(300);
        setMinWidth(500);
        setWidth(500);
        // The value length is a power of two per variable, so a length of 8 gives 3 variables and
        // a tree depth of 4: root level, three branching levels, then the final values.
        this.vars = (int) Utility.log2(root.getValue().length());
        this.treedepth = vars + 1;
        // The width is set above first because displayNode scales the root cell's position by
        // getWidth().
        displayNode(root);
        root.reachedThisNode();
        // The root goes on the stack so that the first nextStep expands it.
        stack.push(root);
        lastNode = root;
        this.root = root;
    }

    /**
     * Display labels of corresponding branching variables in correct order,
     * above appropriate decision tree level.
     *
     * @param order Ordering of function's variables - empty string if
     *              variables don't have independent order.
     */
    public void addLabels(String order) {
        LOG.info("Adding labels.");
        String ordering = order;
        // Without an explicit order, a default one for vars variables is used. Any given order
        // must have at least vars characters, or charAt throws.
        if (ordering == null || ordering.isEmpty()) {
            ordering = Utility.getOrderingForKVariables(vars);
        }
        for (int i = 0; i < vars; i++) {
            Label lbl = new Label("X" + ordering.charAt(i) + ":");
            // This is the same fraction displayNode uses for depth i, so each label sits on the
            // row of nodes branching on that variable. With vars 3 the rows are at 0, 0.25 and 0.5
            // of the height.
            double y = (double) i / treedepth;
            getChildren().add(lbl);
            lbl.setTranslateY(getHeight() * y);
        }
    }

    /**
     * Return to the first step, clearing the graph.
     *
     * @return Status of operation as string.
     */
    public String firstStep() {
        LinkedList<javafx.scene.Node> removeList = new LinkedList<>();
        // Only cells and lines are removed, so the variable labels survive a reset.
        for (javafx.scene.Node n : getChildren()) {
            if (n instanceof Cell || n instanceof Line) {
                removeList.add(n);
            }
        }
        getChildren().removeAll(removeList);
        nodes.clear();
        // Cells stay attached to their nodes, so this re-adds the root's existing cell rather than
        // creating one.
        displayNode(root);
        root.getCell().colorPossible();
        // A stack holding only the root is exactly what reachedFirstStep tests for.
        stack.clear();
        stack.push(root);
        lastNode = root;
        return bundle.getString("graph.enteredFunction");
    }

    /**
     * Go back one step in the graph and remove the corresponding
     * node or line.
     */
    public void prevStep() {
        LOG.info("Displaying previous step.");
        Node child;
        // Each case undoes what nextStep did for a node of this type, then pushes lastNode back so
        // the next nextStep handles it again.
        switch (lastNode.getType()) {
            case FINAL:
                // A bypassed node was hidden and linked to an equal earlier node. Restoring it
                // means showing its cell again and dropping that link.
                if (lastNode.wasBypassed()) {
                    putCellBack(lastNode);
                    getChildren().remove(lastNode.getBypassingLine());
                } else {
                    lastNode.getCell().colorPossible();
                    nodes.remove(lastNode);
                }
                stack.push(lastNode);
                adjustLastNode();
                break;
            case NONMIXED:
            case PRIMITIVE:
            case SQUARE:
                putCellBack(lastNode);
                lastNode.getCell().colorPossible();
                // nextStep replaced this node with its squareschild and pushed it, so the child is
                // on top of the stack.
                child = stack.pop();
                hideNode(child);
                nodes.remove(child);
                stack.push(lastNode);
                adjustLastNode();
                break;
            case MIXED:
            case BEAD:
                if (lastNode.wasBypassed()) {
                    putCellBack(lastNode);
                    lastNode.getCell().colorPossible();
                    getChildren().remove(lastNode.getBypassingLine());
                } else {
                    lastNode.getCell().colorPossible();
                    // nextStep pushed the right child and then the left one, so two pops remove
                    // both.
                    child = stack.pop();
                    hideNode(child);
                    nodes.remove(child);
                    child = stack.pop();
                    hideNode(child);
                    nodes.remove(child);

                }
                stack.push(lastNode);
                nodes.remove(lastNode);
                adjustLastNode();
                break;
            default:
                break;
        }
    }

    /**
     * Adjust which node is the last node in the decision tree when a step
     * has been reverted.
     */
    private void adjustLastNode() {
        // Finds the node handled by the step before the one just undone.
        if (lastNode.getBranch() == BranchType.LEFT) {
            lastNode = lastNode.getParent();
        } else if (lastNode.getBranch() == BranchType.RIGHT) {
            // A right child of a bead or mixed node was preceded by the last step inside its left
            // sibling's subtree. The loop descends through reached right children or square
            // children to the deepest one.
            if (lastNode.getParent() != null
                    && (lastNode.getParent().getType() == NodeType.BEAD
                    || lastNode.getParent().getType() == NodeType.MIXED)) {
                lastNode = lastNode.getParent().getLeft();
                while ((lastNode.getRight() != null
                        && lastNode.getRight().wasReached())
                        || (lastNode.getSquareschild() != null
                        && lastNode.getSquareschild().wasReached())) {
                    if (lastNode.getType() == NodeType.BEAD
                            || lastNode.getType() == NodeType.MIXED) {
                        lastNode = lastNode.getRight();
                    } else {
                        lastNode = lastNode.getSquareschild();
                    }
                }
            } else {
                lastNode = lastNode.getParent();
            }
        } else if (lastNode.getBranch() == null) {
            lastNode = lastNode.getParent();
        }
    }

    /**
     * Adds the next node to the decision tree extending off the last node.
     * Includes new lines connecting it to its parent node.
     *
     * @return Status of operation as string.
     */
    public String nextStep() {
        LOG.info("Displaying next step");
        if (!stack.empty()) {
            Node current = stack.pop();
            String status;
            lastNode = current;
            // A node whose value matches one already shown is not expanded. Its children are never
            // pushed, so its whole subtree is skipped and the branch is redrawn to the existing
            // node.
            Node n = returnIfNodeAlreadyExists(current);
            if (n != null) {
                hideNode(current);
                Line l = connect(current.findBeadParent(), n,
                        current.getBranch());
                current.bypassedThisNode();
                current.addBypassingLine(l);
                status = bundle.getString("quotationMark") + current.getValue()
                + bundle.getString("quotationMark") + " "
                + bundle.getString("graph.nodeIsNotNew");
                return status;
            } else {
                current.getCell().colorPermanent();
            }
            switch (current.getType()) {
                case PRIMITIVE:
                case NONMIXED:
                    // These types are replaced in place by their squareschild, linked from the
                    // nearest bead ancestor. They are never added to nodes, so later equal values
                    // never merge into them.
                    hideNode(current);
                    displayNode(current.getSquareschild());
                    connect(current.findBeadParent(),
                            current.getSquareschild(), null);
                    current.getSquareschild().reachedThisNode();
                    stack.push(current.getSquareschild());
                    status = bundle.getString("graph.nodeWillBeSimplified1")
                            + current.getValue()
                            + bundle.getString("graph.nodeWillBeSimplified2")
                            + current.getSquareschild().getValue()
                            + bundle.getString("graph.nodeWillBeSimplified3");
                    return status;
                case MIXED:
                case BEAD:
                    nodes.add(current);
                    displayNode(current.getLeft());
                    displayNode(current.getRight());
                    connect(current, current.getLeft(), null);
                    connect(current, current.getRight(), null);
                    current.getLeft().reachedThisNode();
                    current.getRight().reachedThisNode();
                    // The right child is pushed first so the left one is popped first, giving a
                    // depth-first, left-before-right order.
                    stack.push(current.getRight());
                    stack.push(current.getLeft());
                    String explKey = (current.getType() == NodeType.BEAD)
                            ? "graph.nodeIsBead" : "graph.nodeIsMixed";
                    status = bundle.getString("quotationMark")
                            + current.getValue() + bundle.getString("quotationMark")
                            + " " + bundle.getString(explKey);
                    return status;
                case FINAL:
                    // Finals are recorded so later finals with the same value merge into this one.
                    nodes.add(current);
                    status = bundle.getString("quotationMark")
                            + current.getValue() + bundle.getString("quotationMark")
                            + " " + bundle.getString("graph.nodeIsFinal");
                    return status;
                case SQUARE:
                    hideNode(current);
                    displayNode(current.getSquareschild());
                    connect(current.findBeadParent(),
                            current.getSquareschild(), null);
                    current.getSquareschild().reachedThisNode();
                    stack.push(current.getSquareschild());
                    status = bundle.getString("quotationMark") + current.getValue()
                    + bundle.getString("quotationMark") + " "
                    + bundle.getString("graph.nodeIsSquare");
                    return status;
                default:
                    return null;
            }
        } else {
            return bundle.getString("graph.isLastStep");
        }
    }

    /**
     * @return True if last step is currently displayed, false otherwise.
     */
    public boolean reachedLastStep() {
        return (stack.empty());
    }

    /**
     * @return True if first step is currently displayed, false otherwise.
     */
    public boolean reachedFirstStep() {
        return (stack.size() == 1 && stack.peek() == root);
    }

    /**
     * Hide the node in the graph.
     *
     * @param node Node which should be hidden.
     */
    private void hideNode(Node node) {
        getChildren().remove(node.getCell());
        getChildren().removeAll(node.getLines());
    }

    /**
     * Add the hidden node back to the graph.
     *
     * @param node Node which should be put back.
     */
    private void putCellBack(Node node) {
        // Removing first avoids adding a line that is already a child, which JavaFX rejects as a
        // duplicate.
        getChildren().removeAll(node.getLines());
        getChildren().addAll(node.getLines());
        getChildren().add(node.getCell());
    }

    /**
     * Display a node within the graph.
     *
     * @param node Node to be displayed in the graph.
     */
    private void displayNode(Node node) {
        if (node.getCell() != null) {
            // Lines drawn before the cell was hidden were removed with it, so the stale records
            // are dropped and connect rebuilds them.
            node.clearLines();
            getChildren().add(node.getCell());
            node.getCell().colorPossible();
        } else {
            Cell cell = new Cell(node, this.getWidth());
            // For example, index 3 at depth 1 gives 3/4 of the usable width.
            double x = node.getIndex() / Math.pow(2, (node.getDepth() + 1));
            double y = (double) node.getDepth() / treedepth;
            getChildren().add(cell);
            // Laying out first gives the new cell a real width, which the x offset below needs.
            layout();
            // The cell width is subtracted so a cell with x up to 1 stays inside the pane.
            cell.setTranslateX((getWidth() - cell.getWidth()) * x);
            cell.setTranslateY(getHeight() * y);
        }
    }

    /**
     * Check for existence of node which used to be
     * displayed in the graph.
     *
     * @param node Node to be checked for existence in the graph.
     * @return Instance of node in the graph or null if not found.
     */
    private Node returnIfNodeAlreadyExists(Node node) {
        for (Node n : nodes) {
            // The first match by value wins, and the scan is linear in the number of recorded
            // nodes.
            if (n.getValue().equals(node.getValue())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Connect two adjacent nodes with a line.
     *
     * @param parent      Parent node from which the new connection will extend.
     * @param child       Child node where the new connection will end.
     * @param branch      Branch type denoting which connection type should be used.
     * @return The new line, or null if there is no parent.
     */
    private Line connect(Node parent, Node child, BranchType branch) {
        if (parent != null) {
            if (branch == null) {
                branch = child.getBranch();
            }
            Line line = new Line();
            // Left branches are solid. Any other branch, including one still null after the
            // fallback, is dashed.
            if (branch == BranchType.LEFT) {
                // The X ends are bound so dragging a cell moves its lines. Y is fixed because
                // cells are only dragged horizontally, and the half width is taken once here.
                line.startXProperty().bind(parent
                        .getCell().translateXProperty()
                        .add(parent.getCell().getWidth() / 2));
                line.setStartY(parent.getCell()
                        .getTranslateY()
                        + parent.getCell().getHeight());
                line.setStyle("-fx-stroke-width: 2");

            } else {
                line.startXProperty().bind(parent
                        .getCell().translateXProperty()
                        .add(parent.getCell().getWidth() / 2));
                line.setStartY(parent.getCell()
                        .getTranslateY()
                        + parent.getCell().getHeight());
                line.setStyle("-fx-stroke-width: 2; -fx-stroke-dash-array: 6 6");
            }
            line.setEndY(child.getCell().getTranslateY());
            line.endXProperty().bind(child.getCell().translateXProperty()
            .add(child.getCell().getWidth() / 2));
            // The line is recorded on both ends so hiding either node removes it.
            parent.addLine(line);
            child.addLine(line);
            getChildren().add(line);
            return line;
        }
        return null;
    }

}
