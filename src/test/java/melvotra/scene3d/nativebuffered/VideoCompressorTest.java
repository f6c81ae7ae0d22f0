/*
 * Runs the video compressor dialog against the renderer's list of record compressors. The only
 * compressor has its keyframe interval changed, is loaded into the dialog and saved back. The
 * checks then run on the same object the dialog returned.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.gui.video.VideoCompressorDlg;
import melvotra.scene3d.StandIn;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors;

/**
 * The video compression dialog on the renderer's compressors: the list the renderer offers, and
 * settings written back through the dialog.
 */
class VideoCompressorTest
{
	static { StandIn.load(); }

	@Test
	void dialogEditsTheRenderersCompressor() throws Exception {
		final List<IVideoCompressor> compressors = new VideoCompressors().getCompressors(IVideoCompressors.Type.RECORD);
		// The renderer offers exactly one compressor for recording.
		assertEquals(1, compressors.size());
		final IVideoCompressor comp = compressors.get(0);
		assertEquals("Uncompressed frames", comp.get(IVideoCompressor.DESCRIPTION));
		comp.set(IVideoCompressor.KEYFRAME_INTERVAL, 12);

		SwingUtilities.invokeAndWait(() -> {
			final VideoCompressorDlg dlg = new VideoCompressorDlg(null, "Video", IVideoCompressors.Type.RECORD, compressors, true);
			dlg.load(comp);
			// save returns the very compressor that was loaded, not a copy.
			assertSame(comp, dlg.save());
			assertTrue(dlg.validateData(false, false));
			assertFalse(comp.hasPropsDlg(dlg));
			dlg.dispose();
		});
		// the dialog wrote back what it showed
		assertEquals(12, comp.get(IVideoCompressor.KEYFRAME_INTERVAL));
		// A negative rate in bits per second is what the test takes to mean that no data rate has
		// been set.
		assertTrue(comp.get(IVideoCompressor.DATARATE).get(SI.BIT.divide(SI.SECOND)) < 0, "no data rate set stays unset");
		// Quality is a dimensionless quantity read in Unit.ONE and expected to be 1.0.
		assertEquals(1.0, comp.get(IVideoCompressor.QUALITY).get(org.jscience.physics.units.Unit.ONE), 1e-9);
	}
}
