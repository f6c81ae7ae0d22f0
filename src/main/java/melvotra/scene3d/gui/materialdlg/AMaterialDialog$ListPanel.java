/*
 * The list flavour of the material view: a single-selection JList of materials in a grid-bag
 * panel, drawn by its own renderer. Item listeners are wrapped as list selection listeners. update
 * and updateSel strip those listeners while they change the list, so only user choices reach them.
 * An observer on the change-tracking panel repaints the panel so the italic mark on the selected
 * entry follows the modified state.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IListenerStripper;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;

/*default*/ class AMaterialDialog$ListPanel extends guiPanel implements AMaterialDialog$IconView
	{
		private static final long serialVersionUID = 1L;

		final guiPanel d_changeTrackPnl;
		final JList<Object> d_selList;

		public AMaterialDialog$ListPanel( final guiPanel changeTrackPnl )
		{
			super( new GridBagLayout() );
			d_changeTrackPnl = changeTrackPnl;
			d_changeTrackPnl.getComm().addObserver( new AMaterialDialog$ListPanel$1( this ) );

			// One JList is kept for the life of the panel; update refills it and re-adds it rather
			// than replacing it.
			d_selList = new JList<Object>();
		}

		@Override
		public Object[] getSelectedObjects()
		{
			return new Object[] { d_selList.getSelectedValue() };
		}

		@Override
		public JComponent getPanel()
		{
			// Wraps this panel in a new scroll pane on each call.
			return new JScrollPane( this );
		}

		@Override
		public void addItemListener( ItemListener l )
		{
			// Each call adds a new wrapper, so a listener added twice is notified twice and needs
			// two removals.
			ListSelectionListener lsl = new AMaterialDialog$ListPanel$SelListener( AMaterialDialog$ListPanel.this, l );
			d_selList.addListSelectionListener( lsl );
		}

		@Override
		public void removeItemListener( ItemListener l )
		{
			// Wrappers are matched by identity of the wrapped listener, and only the first match
			// is removed.
			for( ListSelectionListener lsl : d_selList.getListSelectionListeners() )
			{
				if( !(lsl instanceof AMaterialDialog$ListPanel$SelListener) )
					continue;
				AMaterialDialog$ListPanel$SelListener sl = (AMaterialDialog$ListPanel$SelListener) lsl;
				if( sl.ilistener == l )
				{
					d_selList.removeListSelectionListener( sl );
					break;
				}
			}
		}

		@Override
		public void update( List<IAdvancedMaterial> materials )
		{
			// Stripped so that replacing the data, which drops the old selection, is not reported
			// as a user choice.
			IListenerStripper stripper = guiUtil.stripListeners( d_selList );

			// remove the old widget
			remove( d_selList );

			// refill and re-add the list
			d_selList.setListData( new Vector<IAdvancedMaterial>(materials) );
			d_selList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			d_selList.setCellRenderer( new AMaterialDialog$ListPanel$MaterialListCellRenderer(AMaterialDialog$ListPanel.this) );

			GridBagUtil.add(
				this, d_selList, 0, 0,
				1, 1, 0, 0, 0, 0, 1, 1.0, 1.0, GridBagConstraints.WEST
			);
			stripper.restore();
		}

		@Override
		public void refresh( Collection<? extends IAdvancedMaterial> materials )
		{
			// Repaints every entry whatever collection is passed; the renderer fetches icons again
			// on paint.
			d_selList.repaint();
		}

		@Override
		public void updateSel( IAdvancedMaterial material )
		{
			IListenerStripper stripper = guiUtil.stripListeners( d_selList );

			// A null material selects row 0 only when that row is the null entry. Otherwise
			// setSelectedValue clears the selection for null or for a material not in the list,
			// and scrolls to a found entry.
			if(
				(material == null)
				&& (d_selList.getModel().getSize() > 0)
				&& (d_selList.getModel().getElementAt( 0 ) == null)
			)
			{
				d_selList.setSelectedIndex( 0 );
			}
			else
			{
				d_selList.setSelectedValue( material, true );
			}
			stripper.restore();
		}
	}
