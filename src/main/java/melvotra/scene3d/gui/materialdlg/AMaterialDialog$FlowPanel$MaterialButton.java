/*
 * A toggle button that shows a material's icon at 32 pixels, with an italic font marking it as
 * modified. initButton sets the size to the icon plus a margin, fetches normal and disabled icons
 * asynchronously, and reruns itself from the callback so the loaded icons replace the first ones.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;

class AMaterialDialog$FlowPanel$MaterialButton extends JToggleButton {
	private static final long serialVersionUID = 1L;
	private static final int SIZE = 32;

	public final IAdvancedMaterial material;

	public AMaterialDialog$FlowPanel$MaterialButton(
		IAdvancedMaterial material
	) {
		super();
		this.material = material;
		initButton(SIZE, SIZE);
	}

	public void setModified(boolean modified) {
		Font font = getFont();
		if (modified) {
			font = font.deriveFont(Font.ITALIC);
		}
		else {
			font = font.deriveFont(Font.PLAIN);
		}
		setFont(font);
	}

	public void refresh() {
		initButton(SIZE, SIZE);
	}

	public void initButton(int wid, int ht) {
		final Insets insets = this.getBorder()
			.getBorderInsets(this);
		// The margin is the smaller of the left and bottom insets on each side; with insets 4 and
		// 2, the button is 32 + 2*2 = 36 square.
		final int min = Math
			.min(insets.left, insets.bottom);
		this
			.setPreferredSize(
				new Dimension(
					wid + (min * 2), ht + (min * 2)
				)
			);

		Icon[] icons = guiUtil
			.getIconsAsync(
				ic -> {
					// Skips re-initializing a button that is no longer displayable when its icons
					// arrive.
					if (this.isDisplayable()) {
						initButton(wid, ht);
					}
				},
				material, wid, ht, 0,
				guiUtil.ImageFilter.NORMAL,
				guiUtil.ImageFilter.DISABLED
			);
		this.setIcon(icons[0]);
		this.setDisabledIcon(icons[1]);
	}
}
