/*
 * Builds a tree from a string by classifying each substring with ClassifyBead and then splitting
 * it in two, halving it into one child, or resolving it to a final leaf. The public constructor
 * sets the static maxDepth and lazy values, which every node reads while unfolding, so building a
 * new tree changes them for all existing nodes. Each node also holds layout data (index, depth,
 * cell, lines) and traversal flags that callers fill in through the setters.
 */
package graph.node;

import classify.ClassifyBead;
import classify.NodeType;

import graph.cell.Cell;

import java.util.LinkedList;
import java.util.List;

import javafx.scene.shape.Line;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utility.Utility;

public class Node {

    private final Logger LOG = LoggerFactory.getLogger(Node.class);

    private NodeType type;

    private BranchType branch;

    private String value;

    private Node parent;

    private static int maxDepth;

    private double index;

    private double depth;

    private Node left;

    private Node right;

    private Node squareschild;

    private Cell cell;

    private List<Line> lines = new LinkedList<Line>();

    private Line bypass;

    //Difference between reached and bypassed: the reached has been traversed as path to a final node, the bypassed not. 
    private boolean reached = false;
    private boolean bypassed = false;
    
    private static boolean lazy;

    /**
     * The root gets index 1 and depth 0, and maxDepth is Utility.log2 of the string length, cast
     * to int.
     */
    public Node(String init, boolean lazy) {
        this.value = init;
        this.index = 1;
        this.depth = 0;
        this.maxDepth = (int) Utility.log2(init.length());
        this.lazy = lazy;
        unfoldTree();
    }

    /**
     * This constructor neither classifies nor unfolds, so the caller must call unfoldTree
     * afterwards, and type stays null until then.
     */
    private Node(String init, Node parent, BranchType branch) {
        this.value = init;
        this.parent = parent;
        this.branch = branch;
        this.depth = parent.depth + 1;
        int k = 0;
        if (branch == BranchType.LEFT) {
            k = -1;
        } else if (branch == BranchType.RIGHT) {
            k = 1;
        }
        // A left child gets 2i-1 and a right child 2i+1. From root index 1 the children are 1 and
        // 3, and from 3 they are 5 and 7. A null branch gives 2i.
        index = parent.index * 2 + k;
    }
    
    private void unfoldTree() {
        this.type = ClassifyBead.classify(this.value, lazy);
        String l, r, half, end;
        // Types not listed here leave the node with no children.
        switch (type) {
            case SQUARE:
                half = ClassifyBead.resolveSquare(this.value);
                this.squareschild = new Node(half, this, this.branch); // -> it is the same branch as parent
                this.squareschild.unfoldTree();
                break;
            case PRIMITIVE:
            case NONMIXED:
                end = ClassifyBead.resolveUnmixed(this.value);
                this.squareschild = new Node(end, this, this.branch); // "resolve" final nodes to the maximum depth
                // The final child is not unfolded, and the depth and index set by the constructor
                // are overwritten so that it sits on the deepest level. With maxDepth 3, a node at
                // depth 1 and index 3 gets a child at depth 3 and index 3*2^2 = 12.
                this.squareschild.depth = maxDepth;
                this.squareschild.index = this.index * Math.pow(2, maxDepth - this.depth);
                this.squareschild.type = NodeType.FINAL;
                break;
            case BEAD:
            case MIXED:
                // The split point is length/2, so for an odd length the right half gets the extra
                // character: five characters give two on the left and three on the right.
                l = this.value.substring(0, this.value.length() / 2);
                r = this.value.substring(this.value.length() / 2, this.value.length());
                this.left = new Node(l, this, BranchType.LEFT);
                this.left.unfoldTree();
                this.right = new Node(r, this, BranchType.RIGHT);
                this.right.unfoldTree();
                break;
        }
    }

    public Node getLeft() {
        return this.left;
    }

    public Node getRight() {
        return this.right;
    }

    public Node getSquareschild() {
        return this.squareschild;
    }

    public String getValue() {
        return this.value;
    }

    public Node getParent() {
        return this.parent;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
    }

    public Cell getCell() {
        return this.cell;
    }

    public double getIndex() {
        return index;
    }

    public double getDepth() {
        return depth;
    }

    public NodeType getType() {
        return type;
    }

    public BranchType getBranch() {
        return branch;
    }
    
    public void addLine(Line line) {
        lines.add(line);
    }
    
    public void clearLines() {
        lines.clear();
    }
    
    public List<Line> getLines() {
        return lines;
    }
    
    /**
     * The search starts at the parent, not this node, and returns null when no ancestor is BEAD or
     * MIXED.
     */
    public Node findBeadParent() {
        Node p = this.getParent();
    	while(p != null && p.getType() != NodeType.BEAD && p.getType() != NodeType.MIXED) {
            p = p.getParent();
        }
        return p;
    }
    
    public void addBypassingLine(Line line) {
        // Only one bypassing line is kept, and a later call replaces the earlier one.
        bypass = line;
    }
    
    public Line getBypassingLine() {
        return bypass;
    }
    
    public void reachedThisNode() {
        reached = true;
    }
    
    public boolean wasReached() {
        return reached;
    }
    
    public void bypassedThisNode() {
        bypassed = true;
    }
    
    public boolean wasBypassed() {
        return bypassed;
    }
    }
