/*
 * Interface through which a tool reaches the 3D view that hosts it, without depending on the view
 * class itself.
 */
package melvotra.scene3d.navtools;

import java.awt.Component;

import org.jscience.physics.units.Unit;

import melvotra.animate.IAnimSession;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.util.TypedProp;

/**
 * What a 3D view offers the tools that run in it: its render component, scenes, snapper, input
 * devices, colors, preferences, units and status line.
 */
public interface IToolController
{
	/** Null when the view does not snap. */
	GeomPicker getSnapper();
	/** Scenes the tools draw their feedback in; the first is the main one. */
	ModelScene[] getToolScenes();
	IDeviceManager getDevices();
	<T> T getPreference(TypedProp<T> prop);
	IAnimSession getAnimSession();
	/** Ends the tool, successfully or not; true when that consumed the event. */
	boolean endTool(Tool tool, boolean success);
	/**
	 * Pairs with backgroundTaskEnded, which is passed the same Runnable.
	 */
	void backgroundTaskStarted(Runnable task);
	void backgroundTaskEnded(Runnable task);
	ColorMgr getColors();
	Component getRenderComp();
	/** Null when there is no status line. */
	guiStatusMessage getStatusMessage();
	/** The units lengths are shown in, the first being the main one. */
	Unit[] getLengthUnits();
}
