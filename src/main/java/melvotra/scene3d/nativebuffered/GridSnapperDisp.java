/*
 * Java proxy for a native grid-snapper display that can be added to a scene as a renderable. Each
 * setter and getter sends a GridSnapperDisp$Methods constant and its arguments through
 * Native.manager. Only getSpacing reads a reply.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

public class GridSnapperDisp extends Object3D implements IRenderable {
	
	static {
		nb3dUtil.registerTypes();	
	}
	
	private static final long serialVersionUID = 482692267168682888L;

	/**
	 * Sends the initial state to native code: the given spacing, black and white colors, and both
	 * axes visible.
	 */
	public GridSnapperDisp(double spacing) {
		setSpacing(spacing);
		setColors(Color.BLACK, Color.WHITE);
		setVisibility(true, true);
	}
	
	/**
	 * Wraps an existing native key and address without sending any of these defaults.
	 */
	protected GridSnapperDisp(Integer key, long nativeAddress) {
		super(key, nativeAddress);
	}
	
	@Override
	public Class resolveNativeClass() {
		return GridSnapperDisp.class;
	}
	
	private void exec(GridSnapperDisp$Methods method, Object... args) {
		Native.manager.execMethod(GridSnapperDisp.class, this, method, args);
	}

	public void setColors(Color c1, Color c2) {
		exec(GridSnapperDisp$Methods.setColors, c1, c2);	
	}
	
	public void setVisibility(boolean visX, boolean visZ) {
		exec(GridSnapperDisp$Methods.setVisibility, visX, visZ);	
	}
	
	public void setSpacing(double spacing) {
		exec(GridSnapperDisp$Methods.setSpacing, spacing);	
	}
	
	public double getSpacing() {
		// The reply is a single double, read from the stream by ABufferedNativeStream::readDouble.
		return Native.manager.exec(GridSnapperDisp.class, this,
				GridSnapperDisp$Methods.getSpacing, ABufferedNativeStream::readDouble);	
	}
}
