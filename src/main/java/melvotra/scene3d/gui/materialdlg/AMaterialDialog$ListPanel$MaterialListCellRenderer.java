/*
 * Renders each list entry as a material name with a 32x32 icon. A null entry shows a bold
 * localized "<No Material>" label. The selected entry is italic while the change-tracking panel is
 * modified.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import melvotra.Intl;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;

class AMaterialDialog$ListPanel$MaterialListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;
	final AMaterialDialog$ListPanel listPanel;

	AMaterialDialog$ListPanel$MaterialListCellRenderer( AMaterialDialog$ListPanel listPanel )
	{
		super();
		this.listPanel = listPanel;
	}

	@Override
	public Component getListCellRendererComponent( JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus )
	{
		// Called first so the inherited selection colours are set before the font, text and icons
		// are overridden.
		super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		IAdvancedMaterial material = (IAdvancedMaterial) value;
		Font font = getFont();
		String name;
		if( material == null )
		{
			font = font.deriveFont( Font.BOLD );
			name = Intl.intl("<No Material>");
		}
		else
		{
			name = material.getName();
		}
		// deriveFont(ITALIC) replaces the bold style, so a selected null entry with pending
		// changes is italic, not bold italic.
		if( listPanel.d_changeTrackPnl.isModified() && isSelected )
			font = font.deriveFont( Font.ITALIC );

		setFont( font );
		setText( name );

		// Icons load asynchronously; once loaded, the callback repaints the whole list, skipping
		// it if the list is no longer displayable.
		Icon[] icons = guiUtil.getIconsAsync(
			loaded -> {
				if( listPanel.d_selList.isDisplayable() )
					listPanel.d_selList.repaint();
			},
			(IAdvancedMaterial) value,
			32, 32, 0,
			new guiUtil.ImageFilter[] {
				guiUtil.ImageFilter.NORMAL,
				guiUtil.ImageFilter.DISABLED
			}
		);
		// Icons come back in filter order: normal, then disabled.
		setIcon( icons[0] );
		setDisabledIcon( icons[1] );

		return this;
	}
}
