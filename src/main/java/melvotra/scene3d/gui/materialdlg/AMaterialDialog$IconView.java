package melvotra.scene3d.gui.materialdlg;

import java.awt.ItemSelectable;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import melvotra.scene3d.geom.IAdvancedMaterial;

/*default*/ interface AMaterialDialog$IconView extends ItemSelectable
{
	/**
	 * Replaces all shown materials; the selection must be set afterwards through updateSel.
	 */
	public void update( List<IAdvancedMaterial> materials );

	public JComponent getPanel();

	/**
	 * Selects selMat without notifying item listeners in both shown implementations.
	 */
	public void updateSel( IAdvancedMaterial selMat );

	/**
	 * Refresh icons for the list of specified materials.
	 * @param materials Materials to refresh icons for.
	 */
	public void refresh( Collection<? extends IAdvancedMaterial> materials );
}
