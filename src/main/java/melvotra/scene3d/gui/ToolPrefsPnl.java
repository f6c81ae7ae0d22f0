/*
 * A panel for the global tool preferences: a field for the largest number of manipulation handles
 * and a check box for asynchronous snapping, both under a "Tools" heading. The constructor creates
 * the controls, lays them out through add and then finalizes the grid rows. load copies two
 * TeciProps preferences into the controls, and save writes the current control values back under
 * the same keys.
 */
package melvotra.scene3d.gui;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.util.IntVR;
import melvotra.util.TeciProps;

/**
 * Tool global preferences.
 */
public class ToolPrefsPnl extends guiPanel {
	
	private static final long serialVersionUID = 1L;

	public static final String MAX_ALIAS = Intl.intl("max");

	/**
	 * The field takes whole numbers limited by IntVR.above(0, true), and it shows the alias set in
	 * the constructor.
	 */
	public final ValueField<Integer> maxHandles = ValueFields.intFld(IntVR.above(0, true));

	public final guiCheckBox asyncSnap;
	
	public ToolPrefsPnl() {
		
		// Integer.MAX_VALUE is shown and typed as the localized MAX_ALIAS text, which is how the
		// tooltip below lets the user turn the limit off.
		maxHandles.alias(Integer.MAX_VALUE, MAX_ALIAS);
		
		asyncSnap = new guiCheckBox(Intl.intl("Enable asynchronous snapping"));
		asyncSnap.setToolTipText("<html>"
				+Intl.intl("Improves drawing and manipulation tool responsiveness by calculating<br>"
						+"the snap position in the background. The cursor position is adjusted<br>"
						+"once the calculation is complete."));
		
		GridBagHelper g = new GridBagHelper(this);
		
		// The rows must be added before finalizeRows runs.
		add(g);
		
		g.finalizeRows();
	}
	public void add(GridBagHelper g) {
		g.addTitle(Intl.intl("Tools"));
		
		g.indent();
		
			g.addRow(guiUtil.lbl(Intl.intl("Maximum manipulation handles:"), "<html>"+
				String.format(Intl.intl("The maximum number of handles that will be displayed when an object is selected.<br>"+
						"Larger values may cause complex objects to take longer to select, but will provide<br>"+
						"greater editing capabilities.<p>Enter <b>%s</b> to disable the limit."), MAX_ALIAS)
						), maxHandles, 0);
			
			g.addRow(asyncSnap, 0);
		
		g.unindent();
	}
	
	@Override
	public boolean validateData(boolean acceptWarnings, boolean focusInvalid) {
		if (!super.validateData(acceptWarnings, focusInvalid))
			return false;
		
		return true;
	}
	
	/**
	 * load and save use the same two keys, so saving right after loading writes back the stored
	 * values unchanged.
	 */
	public void load(TeciProps props) {
		maxHandles.setValue(props.get(ManipMgr.PREF_MAX_HANDLES));
		asyncSnap.setSelected(props.get(CursorTool.PREF_ENABLE_ASYNC_SNAP));
	}
	public void save(TeciProps props) {
		props.set(ManipMgr.PREF_MAX_HANDLES, maxHandles.getValue());
		props.set(CursorTool.PREF_ENABLE_ASYNC_SNAP, asyncSnap.isSelected());
	}
}
