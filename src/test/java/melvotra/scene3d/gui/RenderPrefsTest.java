/*
 * Checks render preferences read from the surface, their round trip through the preference panels,
 * and adapter detection. The vendor reported by the surface is set through a JVM-wide system
 * property, so it is cleared after each test. labels walks a panel tree to gather every label text
 * the GPU info panel shows.
 */
package melvotra.scene3d.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiPanel;
import melvotra.scene3d.StandIn;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.nativebuffered.IRenderSurface.Adapter;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.util.TeciProps;

/**
 * Render preferences from the surface's tested features, adapter change detection, the render
 * and tool preference panels and the GPU info panel, on the renderer stand-in.
 */
class RenderPrefsTest
{
	static { StandIn.load(); }

	@AfterEach
	void resetVendor() {
		// Without this, the Intel vendor set by adapterChangeLoadsDefaultsOnce would leak into any
		// test that runs after it.
		System.clearProperty("nb3d.standin.vendor");
	}

	/**
	 * Depth first; a JLabel is also a Container, so its own children are visited too.
	 */
	private static List<String> labels(Container c, List<String> out) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) out.add(((JLabel) child).getText());
			if (child instanceof Container) labels((Container) child, out);
		}
		return out;
	}

	@Test
	void defaultsComeFromTheSurfaceAndShowInThePanels() {
		final RenderComponent surface = new RenderComponent();
		final TeciProps defaults = RenderPrefs.getDefaultPrefs(surface, (p, s) -> {});
		assertEquals(16.0, defaults.get(RenderPrefs.PREF_ANISOTROPIC_FILTERING));
		assertEquals(8, defaults.get(RenderPrefs.PREF_MULTISAMPLES));
		assertTrue(defaults.get(RenderPrefs.PREF_SCENESHADERS));

		final RenderPrefs.PrefsUI ui = new RenderPrefs.PrefsUI("App");
		ui.addTo(new GridBagHelper(new guiPanel()));
		// The defaults are loaded into the panel and saved back into an empty set, so both values
		// must survive the trip unchanged.
		ui.loadData(defaults, false, true);
		final TeciProps saved = new TeciProps();
		ui.saveData(saved);
		assertEquals(16.0, saved.get(RenderPrefs.PREF_ANISOTROPIC_FILTERING));
		assertEquals(8, saved.get(RenderPrefs.PREF_MULTISAMPLES));

		final TeciProps tools = new TeciProps();
		tools.set(ManipMgr.PREF_MAX_HANDLES, 250);
		tools.set(CursorTool.PREF_ENABLE_ASYNC_SNAP, false);
		final ToolPrefsPnl toolPrefs = new ToolPrefsPnl();
		// Tool preferences go through the same load, validate and save trip with values that
		// differ from the render defaults.
		toolPrefs.load(tools);
		assertTrue(toolPrefs.validateData(false, false));
		final TeciProps toolsSaved = new TeciProps();
		toolPrefs.save(toolsSaved);
		assertEquals(250, toolsSaved.get(ManipMgr.PREF_MAX_HANDLES));
		assertFalse(toolsSaved.get(CursorTool.PREF_ENABLE_ASYNC_SNAP));

		final List<String> shown = labels(new GPUInfoPnl(surface::getOpenGLInfo, true), new ArrayList<>());
		assertTrue(shown.contains("Stand-in"), shown.toString());
		assertTrue(shown.contains("4.6.0 Stand-in 1.0.100"), shown.toString());
	}

	@Test
	void adapterChangeLoadsDefaultsOnce() {
		final RenderComponent surface = new RenderComponent();
		final TeciProps props = new TeciProps();
		// The first call finds no stored adapter, returns true and records the surface's render ID
		// and adapter version 100.
		assertTrue(RenderPrefs.detectVideoAdapter(props, false, surface, false, (p, s) -> {}));
		assertEquals(surface.getRenderID(), props.get(RenderPrefs.VIDEO_ADAPTER));
		assertEquals(100, props.get(RenderPrefs.ADAPTER_VERSION));
		// With the stored adapter unchanged, later calls return false whatever their flags are.
		assertFalse(RenderPrefs.detectVideoAdapter(props, false, surface, false, (p, s) -> {}));
		assertFalse(RenderPrefs.detectVideoAdapter(props, true, surface, true, (p, s) -> {}));

		// The surface reads the property at call time, so the existing surface now reports an
		// Intel adapter.
		System.setProperty("nb3d.standin.vendor", "Intel");
		assertEquals(Adapter.INTEL, surface.getAdapter());
		props.set(RenderPrefs.INTEL_SAFE_MODE, true);
		assertTrue(RenderPrefs.detectVideoAdapter(props, false, surface, false, (p, s) -> {}));
		// Detecting the new adapter reports a change and turns the Intel safe mode flag off again.
		assertFalse(props.get(RenderPrefs.INTEL_SAFE_MODE));
	}
}
