/*
 * Hides the split pane's own border and its divider's border while keeping the divider draggable,
 * with continuous layout while dragging.
 */
package melvotra.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane with no visible border or divider line; the divider can still be dragged.
 */
public class InvisibleSplitPane extends JSplitPane {
	private static final long serialVersionUID = 1L;

	public InvisibleSplitPane(int orientation, Component left, Component right) {
		super(orientation, left, right);
		setBorder(BorderFactory.createEmptyBorder());
		setContinuousLayout(true);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// updateUI runs again on every look-and-feel change, which installs a new divider, so the
		// border is cleared each time. Only a BasicSplitPaneUI exposes its divider.
		if (getUI() instanceof BasicSplitPaneUI) ((BasicSplitPaneUI) getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
	}
}
