/*
 * Draws the preview of a single material channel, in one of three ways: a localized "No Material"
 * label roughly centred in the panel when there is nothing to show, a texture repeated across the
 * panel, or a flat colour filling the panel.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import melvotra.Intl;
import melvotra.scene3d.geom.MatChannel;

class TiledPanel extends AImagePanel {


	private static final long serialVersionUID = 1L;


	public TiledPanel(MatChannel chan) {
		super(chan);
	}


	@Override
	protected void paintEmpty(Graphics2D g) {

		final Rectangle size = getBounds();
		final FontMetrics fmetric = g.getFontMetrics();
		final String label = Intl.intl("No Material");
		final Rectangle2D labelSize = fmetric.getStringBounds(label, g);
		// Centres the label by subtracting half its measured size from half the panel size;
		// drawString treats y as the text baseline, so the text sits slightly above the true
		// centre.
		final int lx = size.width/2 - (int)(labelSize.getWidth()/2);
		final int ly = size.height/2 - (int)(labelSize.getHeight()/2);

		g.setColor(Color.BLACK);
		g.drawString(label, lx, ly);
	}


	@Override
	protected void paintTexture(Graphics2D g, BufferedImage tex) {

		final Rectangle size = getBounds();
		final int texw = tex.getWidth();
		final int texh = tex.getHeight();

		// Ceiling division gives enough tiles to cover the panel: a width of 100 with 30-pixel
		// tiles gives (100+29)/30 = 4 tiles, and the last tile is clipped at the edge.
		final int countx = (size.width + texw - 1) / texw;
		final int county = (size.height + texh - 1) / texh;

		for (int x = 0; x < countx; ++x)
			for (int y = 0; y < county; ++y)
				g.drawImage(tex, null, x*texw, y*texh);
	}


	@Override
	protected void paintColor(Graphics2D g, Color color) {
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
