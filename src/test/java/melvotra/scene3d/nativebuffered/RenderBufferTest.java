/*
 * Renders off screen into a pixel buffer and into an image file, then reads the pixels back. Both
 * targets share the one render component as context, and each is given a background of its own
 * before it renders. The renderer fills everything it draws with the clear color, so any pixel
 * reveals the color that was set.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.scene3d.StandIn;

/**
 * Rendering off screen into a buffer and into an image file, through a render component's
 * surface, on the renderer stand-in (which fills what it renders with the clear color).
 */
class RenderBufferTest
{
	static { StandIn.load(); }

	@TempDir Path dir;

	/**
	 * The root panel's layout manager must be a BoxLayout, or the cast fails.
	 */
	private static void clearTo(ARenderSurface surface, Color c) {
		final ClearableBackground bg = new ClearableBackground(true, true);
		bg.setClearColor(c);
		((BoxLayout) surface.getRootPanel().getLayoutManager()).add(bg);
	}

	@Test
	void rendersToBufferAndFile() throws Exception {
		final RenderComponent context = new RenderComponent();

		final RenderBuffer buffer = new RenderBuffer(context);
		buffer.setSize(64, 32);
		clearTo(buffer, Color.BLUE);
		buffer.render();
		final ByteBuffer pixels = buffer.getBuffer();
		// Four bytes per pixel: 64 by 32 pixels give 8192 bytes.
		assertEquals(64 * 32 * 4, pixels.capacity());
		// Pixel at column 7 of row 10 starts at byte 4 * 647 = 2588. getInt reads big-endian by
		// default, so matching getRGB requires the bytes in alpha, red, green, blue order.
		assertEquals(Color.BLUE.getRGB(), pixels.getInt(4 * (64 * 10 + 7)));

		final RenderFile file = new RenderFile(context);
		file.setSize(40, 20);
		clearTo(file, Color.GREEN);
		final File png = dir.resolve("view.png").toFile();
		file.setFilename(png.getPath());
		assertEquals(png.getPath(), file.getFilename());
		// The written PNG is read back with ImageIO and must keep the 40 by 20 size and the green
		// fill.
		file.writeFile(png.getPath());
		final BufferedImage img = ImageIO.read(png);
		assertEquals(40, img.getWidth());
		assertEquals(20, img.getHeight());
		assertEquals(Color.GREEN.getRGB(), img.getRGB(5, 5));
	}
}
