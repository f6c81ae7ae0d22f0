/*
 * Hosts two material views, a list and an icon flow, in a card layout under a row of radio buttons
 * that switch between them. Only the current view holds the materials and the selection. Switching
 * through selectedPanel carries the selection over, refills the new view from the stored list,
 * shows its card and saves its key as the MaterialDlg.View preference. Item listeners go to both
 * views, so they hear selections from whichever view is showing.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.scene3d.geom.IAdvancedMaterial;

/*default*/ class AMaterialDialog$IconsPanel extends guiPanel implements ItemSelectable
{
	private static final long serialVersionUID = 1L;

	private final CardLayout d_cards;
	private final guiPanel d_cardPanel;

	/**
	 * A fixed list of two views; its order gives the radio button columns and the fallback view.
	 */
	private final List<AMaterialDialog$IconsPanel$View> d_views;

	/**
	 * update, refresh, setSelectedItem and getSelectedObjects act on this view alone.
	 */
	private AMaterialDialog$IconsPanel$View d_currView;

	/**
	 * Starts empty so that selectedPanel, when called during construction, has a list to hand to
	 * the view.
	 */
	private List<IAdvancedMaterial> d_materials = Collections.emptyList();

	public AMaterialDialog$IconsPanel( guiPanel changeTrackPnl )
	{
		super();
		d_views = Arrays.asList(
			new AMaterialDialog$IconsPanel$View(
				Intl.intl("List"),
				new AMaterialDialog$ListPanel( changeTrackPnl ),
				"list option"
			),
			new AMaterialDialog$IconsPanel$View(
				Intl.intl("Icons"),
				new AMaterialDialog$FlowPanel( changeTrackPnl ),
				"icons option"
			)
		);

		d_cards = new CardLayout( 0, 0 );
		d_cardPanel = new guiPanel( d_cards );

		setLayout( new GridBagLayout() );

		{
			ButtonGroup group = new ButtonGroup();
			int x = 0;
			for( AMaterialDialog$IconsPanel$View v : d_views )
			{
				group.add( v.btn );
				// Each listener is bound to its own view and switches to it only on SELECTED.
				v.btn.addItemListener( new AMaterialDialog$IconsPanel$1( this, v ) );

				JComponent vpnl = v.iv.getPanel();
				d_cardPanel.add( vpnl, v.pref );
				d_cards.addLayoutComponent( vpnl, v.pref );

				// Radio buttons go along row 0, one column each; the card panel below spans both
				// columns and takes all spare space.
				GridBagUtil.add( this, v.btn,
					x++, 0, 1, 1,
					6, 6,
					0, 0,
					0, 0.0, 0.0
				);
			}
		}

		// add the card panel and fill the rest of the space
		GridBagUtil.add( this, d_cardPanel, 0, 1, 2, 1,
				12, 6, 6, 6,
				1, 1.0, 1.0);

		/*
		 *  Select the default view.
		 *  First try previous used, then default back to the first.
		 */

		d_currView = d_views.get( 0 );

		// A stored value that matches a view key selects that radio button, and its listener
		// reacts to the SELECTED change; if nothing matches, this loop selects no button.
		String pref = Application.getApp().getPreference( "MaterialDlg.View" );
		for( AMaterialDialog$IconsPanel$View v : d_views )
		{
			if( v.pref.equals(pref) )
			{
				v.btn.setSelected( true );
				break;
			}
		}

		// Run again after the loop so the card is shown and the preference is written even when no
		// stored value matched.
		selectedPanel( d_currView );
	}

	@Override
	public void addItemListener( ItemListener l )
	{
		// Added to both views so a listener keeps working after a view switch; removeItemListener
		// likewise reaches both.
		for( AMaterialDialog$IconsPanel$View v : d_views )
			v.iv.addItemListener( l );
	}

	@Override
	public void removeItemListener( ItemListener l )
	{
		for( AMaterialDialog$IconsPanel$View v : d_views )
			v.iv.removeItemListener( l );
	}

	@Override
	public Object[] getSelectedObjects()
	{
		return d_currView.iv.getSelectedObjects();
	}

	final void selectedPanel( AMaterialDialog$IconsPanel$View v )
	{
		// get the current selection
		Object[] selObjs = (d_currView != null)
				? d_currView.iv.getSelectedObjects()
				: new Object[] { null };

		// set item sel
		d_currView = v;
		// The new view is refilled from d_materials because only the view that was current at the
		// last update received the list.
		update( d_materials );
		setSelectedItem( (IAdvancedMaterial) selObjs[0] );

		// set view sel
		d_cards.show( d_cardPanel, d_currView.pref );

		// Every switch overwrites the stored choice, so the next dialog opens on this view.
		Application.getApp().setPreference( "MaterialDlg.View", d_currView.pref );
	}

	public void update( List<IAdvancedMaterial> materials )
	{
		// Stored so that a later view switch can fill the other view, which is not updated now.
		d_materials = materials;
		d_currView.iv.update( d_materials );
	}

	public void refresh( Collection<? extends IAdvancedMaterial> materials )
	{
		d_currView.iv.refresh( materials );
	}

	public void setSelectedItem( IAdvancedMaterial material )
	{
		d_currView.iv.updateSel( material );
	}
}
