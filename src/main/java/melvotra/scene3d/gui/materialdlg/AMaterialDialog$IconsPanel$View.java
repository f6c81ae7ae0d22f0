/*
 * Pairs a radio button labelled with name, an icon view, and the key used both as its card name
 * and as the stored preference value.
 */
package melvotra.scene3d.gui.materialdlg;

import melvotra.gui.guiRadioButton;

/*default*/ class AMaterialDialog$IconsPanel$View
{
	public final guiRadioButton btn;
	public final AMaterialDialog$IconView iv;
	public final String pref;

	public AMaterialDialog$IconsPanel$View( String name, AMaterialDialog$IconView view, String pref )
	{
		super();
		this.btn = new guiRadioButton( name );
		this.iv = view;
		this.pref = pref;
	}
}
