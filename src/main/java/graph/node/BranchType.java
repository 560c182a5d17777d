/*
 * Names the two sides a child node can take under its parent.
 */
package graph.node;

public enum BranchType {
    LEFT,
    RIGHT
}
