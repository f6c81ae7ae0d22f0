package melvotra.scene3d.gui.materialdlg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.MatChannel;

/** The visual display of settings for a material. */
abstract class AImagePanel extends guiPanel {
	private static final long serialVersionUID = 1L;

	/** The material to display. */
	protected IAdvancedMaterial d_choice;

	/** The channel to display. */
	protected final MatChannel d_channel;

	/**
	 * Creates a panel to display a channel.
	 * 
	 * @param channel
	 *            The channel to display.
	 */
	public AImagePanel(MatChannel channel) {
		d_channel = channel;
	}

	/**
	 * Updates the display to show the channel specified from the channel field.
	 * 
	 * @param matMapping
	 *            The material to use.
	 */
	public void seIAppearance(final IAdvancedMaterial matMapping) {
		// Repainting picks up the new material at once.
		d_choice = matMapping;
		repaint();
	}

	@Override
	public void paintComponent(Graphics comp) {
		super.paintComponent(comp);

		final Graphics2D g2 = (Graphics2D) comp;

		// Nothing chosen?
		if (d_choice == null)
			paintEmpty(g2);
		else if (d_choice.getAttributes().getTexture(d_channel) != null) {
			// Load the texture image
			final CompletableFuture<BufferedImage> img = guiUtil
					.getBufferedImage(d_choice.getAttributes().getTexture(d_channel).image);

			// Try not to block the UI but wait for completion if still pending
			if (!img.isDone()) {
				// The image is still loading, so this returns without blocking. The callback
				// repaints on the event dispatch thread once loading is done. Each paint made
				// while the image is pending adds another callback. The callback skips the repaint
				// if the panel is no longer displayable.
				img.thenAccept((BufferedImage bi) -> {
					// Repaint on the event dispatch thread
					SwingUtilities.invokeLater(() -> {
						// Only do this if it makes sense
						if (isDisplayable())
							repaint();
					});
				});

				// Will use stale data for the moment or empty if none
				return;
			}

			try {
				// get() does not block here because the future is done. A load failure surfaces
				// from get() and is ignored, leaving only the background painted.
				paintTexture(g2, img.get());
			} catch (Throwable t) {
				// Ignore failures to load or paint the image
			}
		} else
			paintColor(g2, d_choice.getAttributes().getColor(d_channel));
	}

	/**
	 * Paints when no material is selected.
	 * 
	 * @param g2
	 *            The graphics object to use to paint with.
	 */
	protected abstract void paintEmpty(Graphics2D g2);

	/**
	 * Paints the texture.
	 * 
	 * @param comp
	 *            The paint surface.
	 * @param texture
	 *            The texture to paint.
	 */
	protected abstract void paintTexture(Graphics2D comp, BufferedImage texture);

	/**
	 * Paints when no texture associated with the channel, but a color is still
	 * specified.
	 * 
	 * @param g2
	 *            The graphics object to use to paint with.
	 * @param color
	 *            The color specified for the material channel.
	 */
	protected abstract void paintColor(Graphics2D g2, Color color);
}
