/*
 * Turns every list selection change into an ItemEvent from the list panel that carries the
 * selected material, always marked SELECTED, even when the selection is cleared and the item is
 * null.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import melvotra.scene3d.geom.IAdvancedMaterial;

/*default*/ class AMaterialDialog$ListPanel$SelListener implements ListSelectionListener
{
	/**
	 * Public so that removeItemListener can find this wrapper by the identity of the listener it
	 * wraps.
	 */
	public final ItemListener ilistener;

	final AMaterialDialog$ListPanel listPanel;

	public AMaterialDialog$ListPanel$SelListener( AMaterialDialog$ListPanel listPanel, ItemListener ilistener )
	{
		super();
		this.listPanel = listPanel;
		this.ilistener = ilistener;
	}

	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		IAdvancedMaterial mat = (IAdvancedMaterial) listPanel.d_selList.getSelectedValue();
		ItemEvent evt = new ItemEvent( listPanel, ItemEvent.ITEM_STATE_CHANGED, mat, ItemEvent.SELECTED );
		this.ilistener.itemStateChanged( evt );
	}
}
