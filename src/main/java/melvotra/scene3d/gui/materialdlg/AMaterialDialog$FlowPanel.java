/*
 * Shows materials as a left-aligned flow of material buttons in one button group, and serves as
 * the icon flavour of the material view. update rebuilds the buttons. updateSel selects one of
 * them without notifying anyone. A user's selection is re-sent to the registered listeners with
 * this panel as source and the material as item. Buttons are read back from the child components
 * on every call rather than kept in a field. The change-tracking panel given at construction
 * decides whether updateModified marks the selected button as modified.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import melvotra.gui.IListenerStripper;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.util.IdentityHashSet;
import melvotra.util.Pair;

/*default*/ class AMaterialDialog$FlowPanel extends guiPanel implements ItemListener, AMaterialDialog$IconView
{
	private static final long serialVersionUID = 1L;
	/**
	 * updateModified reads its modified flag; only the selected button ever shows it.
	 */
	private final guiPanel d_changeTrackPnl;
	/**
	 * Gets the events re-sent by itemStateChanged, in the order the listeners were added; a
	 * listener added twice is called twice.
	 */
	private final List<ItemListener> d_listeners;

	public AMaterialDialog$FlowPanel( guiPanel changeTrackPnl )
	{
		super( new FlowLayout(FlowLayout.LEFT) );
		d_changeTrackPnl = changeTrackPnl;
		// The observer is handed this panel, so the change-tracking panel's notifier keeps a
		// reference to it.
		d_changeTrackPnl.getComm().addObserver( new AMaterialDialog$FlowPanel$1( this ) );

		this.setBackground( UIManager.getDefaults().getColor("List.background") );

		d_listeners = new ArrayList<ItemListener>();
	}

	final void updateModified()
	{
		// Unselected buttons are always reset to unmodified, so the mark follows the selection
		// within the group.
		for( AMaterialDialog$FlowPanel$MaterialButton mb : getButtons() )
			mb.setModified( mb.isSelected() && d_changeTrackPnl.isModified() );
	}

	@Override
	public Object[] getSelectedObjects()
	{
		Pair<AMaterialDialog$FlowPanel$MaterialButton,Integer> sel = getSelectedButton();
		// A one-element array whose element is null when no button is selected, the same shape the
		// list view returns, so callers can read index 0 from either view.
		IAdvancedMaterial mat = (sel.v1 != null) ? sel.v1.material : null;
		return new Object[] { mat };
	}

	@Override
	public void addItemListener( ItemListener l )
	{
		d_listeners.add( l );
	}

	@Override
	public void removeItemListener( ItemListener l )
	{
		d_listeners.remove( l );
	}

	@Override
	public JComponent getPanel()
	{
		JScrollPane scrollPane = new AMaterialDialog$FlowPanel$2( this, this );
		scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		return scrollPane;
	}

	@Override
	public void update( List<IAdvancedMaterial> materials )
	{
		// A fresh ButtonGroup per call keeps selection exclusive among the new buttons only; this
		// loop selects none of them.
		removeAll();

		ButtonGroup group = new ButtonGroup();
		for( IAdvancedMaterial material : materials )
		{
			AMaterialDialog$FlowPanel$MaterialButton button = new AMaterialDialog$FlowPanel$MaterialButton( material );
			button.addItemListener( this );
			this.add( button );
			group.add( button );
		}
	}

	@Override
	public void updateSel( IAdvancedMaterial material )
	{
		for( AMaterialDialog$FlowPanel$MaterialButton b : getButtons() )
		{
			if( !Objects.equals( b.material, material ) )
				continue;

			// Listeners are stripped around setSelected so a programmatic selection is not re-sent
			// to d_listeners. Only the first button whose material equals the argument is chosen;
			// if no button matches, the selection is left as it was.
			IListenerStripper stripper = guiUtil.stripListeners( b );
			b.setSelected( true );
			stripper.restore();
			// The button's bounds are in this panel's coordinates, which is what
			// scrollRectToVisible expects, so an enclosing scroll pane brings the button into
			// view.
			scrollRectToVisible( b.getBounds() );
			break;
		}
	}

	@Override
	public void itemStateChanged( ItemEvent e )
	{
		// The button group also fires DESELECTED for the previous button; dropping it leaves one
		// event per choice.
		if( e.getStateChange() == ItemEvent.SELECTED )
		{
			AMaterialDialog$FlowPanel$MaterialButton mb = (AMaterialDialog$FlowPanel$MaterialButton) e.getItem();
			IAdvancedMaterial material = (mb != null) ? mb.material : null;

			// The source becomes this panel and the item becomes the material instead of the
			// button, the same shape SelListener builds for the list view.
			ItemEvent evt = new ItemEvent( this, e.getID(), material, e.getStateChange() );
			for( ItemListener l : d_listeners )
				l.itemStateChanged( evt );
		}
	}

	private Pair<AMaterialDialog$FlowPanel$MaterialButton,Integer> getSelectedButton()
	{
		// The index counts material buttons only; for example, the third button gives 2, and no
		// selection gives (null, -1).
		int i = 0;
		for( AMaterialDialog$FlowPanel$MaterialButton mb : getButtons() )
		{
			if( mb.isSelected() )
				return new Pair<AMaterialDialog$FlowPanel$MaterialButton,Integer>( mb, i );
			i++;
		}

		return new Pair<AMaterialDialog$FlowPanel$MaterialButton,Integer>( null, -1 );
	}

	/**
	 * Collect all MaterialButton child components.
	 * @return A list of the MaterialButton components.
	 */
	final List<AMaterialDialog$FlowPanel$MaterialButton> getButtons()
	{
		List<AMaterialDialog$FlowPanel$MaterialButton> buttons = new ArrayList<AMaterialDialog$FlowPanel$MaterialButton>();
		// Children of other types are skipped; the order is the order in which the children were
		// added.
		for( int i=0; i<this.getComponentCount(); i++ )
		{
			Component comp = this.getComponent( i );
			if( comp instanceof AMaterialDialog$FlowPanel$MaterialButton )
				buttons.add( (AMaterialDialog$FlowPanel$MaterialButton) comp );
		}
		return buttons;
	}

	@Override
	public void refresh( Collection<? extends IAdvancedMaterial> materials )
	{
		// An empty collection returns before any identity set is built.
		if( materials.isEmpty() )
			return;
		// a given set is used as is, any other collection is matched by identity
		Set<?> mset = (materials instanceof Set)
				? (Set<?>) materials
				: new IdentityHashSet<IAdvancedMaterial>( materials );
		// Only buttons whose material is in the set redo their icon.
		for( AMaterialDialog$FlowPanel$MaterialButton mb : getButtons() )
		{
			if( mset.contains(mb.material) )
				mb.refresh();
		}
	}
}
