/*
 * A scroll pane that, on each resize, sets the flow panel's preferred size so FlowLayout wraps the
 * buttons into a grid that fits the width. The first component's preferred size is used as the
 * cell size for every button.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

class AMaterialDialog$FlowPanel$2 extends JScrollPane {
	private static final long serialVersionUID = 1L;
	final AMaterialDialog$FlowPanel flowPanel;

	AMaterialDialog$FlowPanel$2(
		AMaterialDialog$FlowPanel flowPanel,
		Component view
	) {
		super(view);
		this.flowPanel = flowPanel;
	}

	/**
	 * @see java.awt.Component#setBounds(int,
	 *      int, int, int)
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void setBounds(
		int x, int y, int width, int height
	) {
		super
			.setBounds(x, y, width, height);

		final int cc = this.flowPanel
			.getButtons()
			.size();
		final int				hgap = ((FlowLayout) this.flowPanel.getLayout())
			.getHgap(),
			vgap = ((FlowLayout) this.flowPanel
				.getLayout()).getVgap(),
			vis_len = width;
		int					compwth = 0, comphth = 0;
		if (this.flowPanel.getComponentCount() != 0) {
			Component c = this.flowPanel.getComponent(0);
			Dimension sdim = c.getPreferredSize();
			compwth = (int) sdim.getWidth();
			comphth = (int) sdim.getHeight();
		}

		// Columns = (width - hgap) / (cell width + hgap), at least 1; for example, width 300, hgap
		// 5, cells 40 wide gives 295 / 45 = 6 columns, 6*40 + 7*5 = 275 wide.
		int	chunk = vis_len - hgap;
		chunk /= (compwth + hgap);
		if (chunk < 1) {
			chunk = 1;
		}
		int entWdth = (chunk * compwth) + ((chunk + 1) * hgap);
		// Rows = cc / columns, rounded up; 20 buttons in 6 columns gives 4 rows.
		int chunkheight = (cc / chunk);
		if (chunkheight * chunk != cc) {
			chunkheight++;
		}
		int entHt = (chunkheight * comphth)
			+ ((chunkheight + 1) * vgap);
		final JScrollBar vsb = this.getVerticalScrollBar();

		// If the grid is taller than the view, a vertical scrollbar takes width, so the columns
		// are recomputed without that width.
		if (entHt > height) {
			chunk = vis_len - vsb.getPreferredSize().width
				- hgap;
			chunk /= (compwth + hgap);
			if (chunk < 1) {
				chunk = 1;
			}
			entWdth = (chunk * compwth)
				+ ((chunk + 1) * hgap);
			chunkheight = (cc / chunk);
			if (chunkheight * chunk != cc) {
				chunkheight++;
			}
			entHt = (chunkheight * comphth)
				+ ((chunkheight + 1) * vgap);
		}
		this.flowPanel
			.setPreferredSize(
				new Dimension(entWdth, entHt)
			);
	}
}
