/*
 * Supplies paint hooks for a material channel preview: a centred "No Material" caption, a texture
 * that is shrunk to fit, or a fixed-size colour swatch.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import melvotra.Intl;
import melvotra.scene3d.geom.MatChannel;

/*default*/ class AMaterialDialog$ImagePanel extends AImagePanel
{
	private static final long serialVersionUID = 1L;

	public AMaterialDialog$ImagePanel( MatChannel channel )
	{
		super( channel );
	}

	@Override
	protected void paintEmpty( Graphics2D g2d )
	{
		Rectangle r = this.getBounds();
		FontMetrics fm = g2d.getFontMetrics();
		String noMat = Intl.intl("No Material");

		Rectangle2D r2d = fm.getStringBounds( noMat, g2d );
		// Centres the text by its measured width; for example, a 200-wide panel and 80-wide text
		// give sx = 60.
		int sx = r.width/2 - (int) (r2d.getWidth() / 2.0);
		int sy = r.height/2 - (int) (r2d.getHeight() / 2.0);
		g2d.setColor( Color.BLACK );
		g2d.drawString( noMat, sx, sy );
	}

	@Override
	protected void paintTexture( Graphics2D g2d, BufferedImage img )
	{
		int iw = img.getWidth();
		int ih = img.getHeight();

		// The scale is capped at 1, so images only shrink. For example, a 200x100 panel with a
		// 400x100 image gives c0 = 0.5, c1 = 1.0 and scale 0.5, drawn at 200x50 with dx 0 and dy
		// 25.
		double c0 = Math.min( 1.0, (double) getWidth() / iw );
		double c1 = Math.min( 1.0, (double) getHeight() / ih );
		double scale = Math.min( c0, c1 );

		double iwQ = scale * (double) iw;
		double ihQ = scale * (double) ih;

		// The max with 0 keeps the offsets from going negative, so a fitted image is anchored at
		// the top-left edge.
		double dx = Math.max( 0.0, (getWidth() - iwQ)/2.0 );
		double dy = Math.max( 0.0, (getHeight() - ihQ)/2.0 );

		AffineTransform t = new AffineTransform();
		t.translate( dx, dy );
		t.scale( scale, scale );
		g2d.drawImage( img, t, this );
	}

	@Override
	protected void paintColor( Graphics2D g2d, Color color )
	{
		// The swatch is always 128x128, centred; for example, a 300x200 panel puts its top-left
		// corner at 86,36.
		double w = 128;
		double h = 128;
		double cx = (double) getWidth()*0.5;
		double cy = (double) getHeight()*0.5;

		g2d.setColor( color );
		g2d.fillRect(
			(int) Math.round( cx - w*0.5 ),
			(int) Math.round( cy - h*0.5 ),
			(int) w,
			(int) h
		);
	}
}
