package graph.cell;

import classify.NodeType;

import graph.node.Node;

import javafx.scene.layout.StackPane;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

public class Cell extends StackPane {

    private Shape shape;

    /**
     * Creates Cell - a StackPane containing a text label and a border
     * shape. The border is oval for nodes of "primitive", "bead", "mixed",
     * "square", or "nonmixed" type and rectangle for "final"
     * nodes. Cell can be dragged by a mouse.
     *
     * @param node Node of decision tree to be displayed in this cell
     * @param maxX Cell is dragged only in between 0 and maxX
     */
    public Cell(Node node, double maxX) {
        // The shape is sized from the text. Ellipse radii equal the text width and height, and the
        // rectangle gets a padding of 5.
        Text text = new Text(node.getValue());
        double width = text.getLayoutBounds().getWidth();
        double height = text.getLayoutBounds().getHeight();

        if (node.getType() == NodeType.FINAL) {
            Rectangle rect = new Rectangle(width + 5, height + 5);
            shape = rect;
            getChildren().add(rect);
        } else {
            Ellipse ell = new Ellipse(width, height);
            shape = ell;
            getChildren().add(ell);
        }
        // A grey stroke matches colorPossible, so a new cell starts as possible, and black marks
        // it permanent.
        shape.setStyle("-fx-fill: white; -fx-stroke: grey; -fx-stroke-width: 2px;");
        getChildren().add(text);
        // Registering on the node lets Graph reuse this cell instead of building a new one.
        node.setCell(this);
        this.setOnMouseDragged(event -> {
            // Unmanaged, the cell keeps its dragged position when the parent lays out again.
            setManaged(false);
            // event.getX() is relative to the cell, so the new position is translateX plus that
            // offset, clamped to between 0 and maxX minus the cell width.
            if (getTranslateX() + event.getX() < 0) {
                setTranslateX(0);
            } else if (getTranslateX() + event.getX() > maxX - getWidth()) {
                setTranslateX(maxX - getWidth());
            } else {
                setTranslateX(getTranslateX() + event.getX());
            }
            event.consume();
        });
    }

    /**
     * Changes cell color to permanent.
     */
    public void colorPermanent(){
        shape.setStyle("-fx-fill: white; -fx-stroke: black; -fx-stroke-width: 2px;");
    }

    /**
     * Changes cell color to possible.
     */
    public void colorPossible() {
        shape.setStyle("-fx-fill: white; -fx-stroke: grey; -fx-stroke-width: 2px;");
    }



}
