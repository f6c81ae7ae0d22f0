/*
 * Modal dialog with OK and Cancel buttons and two tabs, units under "Dimensions" and triangulation
 * under "Quality". Calling load fills both panels from a property set, and save writes both back
 * into one, units panel first in each case.
 */
package melvotra.cad.in.teigha;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import melvotra.Intl;
import melvotra.cad.in.UnitsPnl;
import melvotra.gui.guiDialog;
import melvotra.units.IUnitSrc;
import melvotra.util.IPropertySet;

public class TeighaImportDlg extends guiDialog {
	private static final long serialVersionUID = -3960337826451221716L;

	private final UnitsPnl d_optionsPnl;
	private final TeighaTriangulationPnl d_triPnl;
	
	public TeighaImportDlg(Window owner, IUnitSrc unitSrc) {
	    super(owner, Intl.intl("Import Options"), OK | CANCEL);
	    
	    // The false flag is passed to UnitsPnl's constructor along with the unit source.
	    d_optionsPnl = new UnitsPnl(unitSrc, false);
	    d_triPnl = new TeighaTriangulationPnl();
	
	    // The 12-pixel empty border keeps the panel contents away from the tab edges.
	    d_optionsPnl.setBorder(new EmptyBorder(12,12,12,12));
	    d_triPnl.setBorder(new EmptyBorder(12,12,12,12));
	
	    JTabbedPane tabbedPane = new JTabbedPane();
	    tabbedPane.add(d_optionsPnl, Intl.intl("Dimensions"));
	    tabbedPane.add(d_triPnl, Intl.intl("Quality"));
	    
	    // BorderLayout.CENTER lets the tabbed pane take all the space in the dialog pane.
	    getDialogPane().setLayout(new BorderLayout());
	    getDialogPane().add(tabbedPane, BorderLayout.CENTER);
	}
	
	public void load(IPropertySet properties) {
	    d_optionsPnl.init(properties);
	    d_triPnl.init(properties);
	}
	
	public void save(IPropertySet properties) {
	    // Writes into the caller's set in place. Nothing is returned.
	    d_optionsPnl.commit(properties);
	    d_triPnl.commit(properties);
	}

	/**
	 * Exposes the panels so callers can work with them outside load and save.
	 */
	public UnitsPnl getOptionsPnl() { return d_optionsPnl; }
	
	public TeighaTriangulationPnl getQualityPnl() { return d_triPnl; }
}
