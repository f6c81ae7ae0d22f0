/*
 * Opens VideoCompressorDlg modally over two in-memory Codec compressors and works its controls
 * through SwingDriver. It checks that the compressors are listed by name with the first one shown,
 * and that each compressor's settings load into the controls, with unsupported ones disabled. OK
 * writes the edited values back, and leaving a compressor saves that compressor's values. A second
 * dialog with no compressors checks that OK refuses to close and that Cancel closes it.
 */
package melvotra.gui.video;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JList;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.gui.guiDialog;
import melvotra.units.UnitDouble;
import melvotra.util.RProp;
import melvotra.util.RWProp;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors;

/** Choosing a video compressor and editing its settings; unsupported settings stay disabled. */
class VideoCompressorDlgTest {

	/** A compressor holding its settings in a map, as the renderer reports them. */
	static class Codec implements IVideoCompressor {
		/**
		 * Every setting, including DESCRIPTION, which the constructor fills with the name; get
		 * returns null for anything never set.
		 */
		final Map<RProp<?>, Object> vals = new HashMap<>();
		final Set<RWProp<?>> supported;
		Codec(String name, Set<RWProp<?>> supported) { vals.put(DESCRIPTION, name); this.supported = supported; }
		@SuppressWarnings("unchecked") @Override public <T> T get(RProp<T> p) { return (T) vals.get(p); }
		@Override public <T> void set(RWProp<T> p, T v) { vals.put(p, v); }
		/**
		 * The current value doubles as the default.
		 */
		@Override public <T> T getDefault(RWProp<T> p) { return get(p); }
		/**
		 * Only settings in the supported set count; the dialog disables the controls for the
		 * others.
		 */
		@Override public <T> boolean isSupported(RWProp<T> p) { return supported.contains(p); }
		@Override public boolean hasPropsDlg(Component parent) { return false; }
		@Override public void showPropsDlg(Component parent) {}
		@Override public boolean hasAboutDlg(Component parent) { return false; }
		@Override public void showAboutDlg(Component parent) {}
	}

	@Test
	void settingsLoadPerCompressorAndAreWrittenBackOnOk() throws Exception {
		Codec zeta = new Codec("zeta", Set.of(IVideoCompressor.QUALITY, IVideoCompressor.KEYFRAME_INTERVAL, IVideoCompressor.DATARATE));
		zeta.set(IVideoCompressor.QUALITY, new UnitDouble(0.5, Unit.ONE));
		// A negative keyframe interval shows as an unchecked box, and checking it stores the
		// positive 30.
		zeta.set(IVideoCompressor.KEYFRAME_INTERVAL, -30);
		// 500000 bit/s, read back after OK as 500 kbit/s.
		zeta.set(IVideoCompressor.DATARATE, new UnitDouble(500000, SI.BIT.divide(SI.SECOND)));
		Codec alpha = new Codec("Alpha", Set.of(IVideoCompressor.QUALITY));
		alpha.set(IVideoCompressor.QUALITY, new UnitDouble(0.9, Unit.ONE));

		// doModal blocks until the dialog closes, so it runs later on the event thread while this
		// thread finds and clicks the controls.
		VideoCompressorDlg dlg = onEdt(() -> new VideoCompressorDlg(null, "Compression", IVideoCompressors.Type.RECORD, List.of(zeta, alpha), true));
		later(dlg::doModal);
		window("Compression");
		@SuppressWarnings("unchecked")
		JList<IVideoCompressor> list = find(dlg, JList.class, l -> true);
		assertSame(alpha, onEdt(list::getSelectedValue), "listed by name, first one shown");
		JCheckBox keyframe = find(dlg, JCheckBox.class, c -> c.getText().startsWith("Keyframe"));
		assertFalse(onEdt(keyframe::isEnabled), "Alpha has no keyframe setting");

		// Loading zeta saves the compressor shown before, Alpha, which is why Alpha's quality is
		// checked after OK.
		onEdt(() -> { dlg.load(zeta); return null; });
		assertTrue(onEdt(() -> keyframe.isEnabled() && !keyframe.isSelected()), "a negative interval shows unchecked");
		click(dlg, "Keyframe");
		click(dlg, "OK");
		waitUntil("closed", () -> dlg.getStatus() == guiDialog.OK);
		assertEquals(30, (int) zeta.get(IVideoCompressor.KEYFRAME_INTERVAL));
		assertEquals(500, zeta.get(IVideoCompressor.DATARATE).getValue(SI.KILO(SI.BIT).divide(SI.SECOND)), 1e-6);
		assertEquals(0.9, alpha.get(IVideoCompressor.QUALITY).getValue(Unit.ONE), 1e-3, "Alpha was saved when left");

		// with nothing to choose, OK explains that a compressor is needed
		VideoCompressorDlg none = onEdt(() -> new VideoCompressorDlg(null, "Empty", IVideoCompressors.Type.RECORD, List.of(), true));
		later(none::doModal);
		window("Empty");
		click(none, "OK");
		// answer dismisses the message box; the dialog stays open until Cancel.
		answer("No Compressor Selected");
		click(none, "Cancel");
		waitUntil("cancelled", () -> !none.isShowing());
	}
}
