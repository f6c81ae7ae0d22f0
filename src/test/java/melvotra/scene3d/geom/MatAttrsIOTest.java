/*
 * Builds one material with a colour, a fade and a texture on the diffuse channel, plus a roughness
 * value, a workflow and a masking mode. It then checks that the material survives both an XML
 * properties round trip and a JSON round trip. In both directions images travel as file names:
 * saving maps each image to its filename, and loading maps the name back through ImageManager.
 */
package melvotra.scene3d.geom;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.image.IImage;
import melvotra.image.ImageManager;
import melvotra.util.TeciProps;

/**
 * Materials written as XML properties and as JSON, and read back.
 */
class MatAttrsIOTest
{
	@TempDir Path dir;

	private MatAttrs material() throws Exception {
		final File png = dir.resolve("bricks.png").toFile();
		// The texture needs a real file, so a blank 4 by 4 PNG is written to the temp folder
		// first.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		final IImage image = ImageManager.getImage(png.getPath());
		return new MatAttrs()
			.applyColor(MatChannel.DIFFUSE, new Color(200, 100, 50))
			.applyFade(MatChannel.DIFFUSE, 0.5)
			.applyTexture(MatChannel.DIFFUSE, Texture.repeated(image, "uvset"))
			.applyValue(MatChannel.ROUGHNESS, 0.25)
			.applyWorkflow(IMatAttrs.Workflow.METALLIC)
			.apply(IMatAttrs.MASKING, IMatAttrs.Masking.values()[1]);
	}

	@Test
	void xmlRoundTrip() throws Exception {
		final MatAttrs mat = material();
		final TeciProps node = new TeciProps();
		mat.save(node, IImage::getFilename);
		final ByteArrayOutputStream xml = new ByteArrayOutputStream();
		node.storeToXML(xml, null);
		final TeciProps read = new TeciProps();
		read.loadFromXML(new ByteArrayInputStream(xml.toByteArray()));
		final IMatAttrs back = IMatAttrs.load(read, ImageManager::getImage);
		// Equality covers every attribute set in material, so any lost field fails here.
		assertEquals(mat, back);
		assertEquals(new Color(200, 100, 50), back.getColor(MatChannel.DIFFUSE));
	}

	@Test
	void jsonRoundTrip() throws Exception {
		final MatAttrs mat = material();
		final String json = mat.toJson(IImage::getFilename).toJSONString();
		final IMatAttrs back = IMatAttrs.fromJson((JSONObject) new JSONParser().parse(json), ImageManager::getImage);
		assertEquals(mat, back);
		// A roughness value is read back as an opaque grey colour whose three components all equal
		// it, so 0.25 gives (0.25, 0.25, 0.25).
		assertEquals(new Color(0.25f, 0.25f, 0.25f, 1f), back.getColor(MatChannel.ROUGHNESS));
	}
}
