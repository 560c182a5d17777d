/*
 * Exposes Region's protected setWidth and setHeight so callers can size the pane directly.
 */
package SolveFen;

import javafx.scene.layout.Pane;

public class PaneWithSizeSetting extends Pane {
	public void setSize(double width, double height){
		this.setHeight(height);
		this.setWidth(width);
	}
}
