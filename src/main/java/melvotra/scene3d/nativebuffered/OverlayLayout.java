package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

/**
 * {@link ILayoutManager} implementation that overlays components on the parent,
 * optionally anchored to its edges.
 */
public class OverlayLayout extends ANativeObject implements ILayoutManager
{
	private static final long serialVersionUID = -4804212368244284981L;

	/** Flag indicating scaling should preserve aspect ratio. */
	public static final int FLAG_FIXED_RATIO   = 1 << 0;
	/** Flag indicating component should be positioned at top. */
	public static final int FLAG_ANCHOR_TOP    = 1 << 1;
	/** Flag indicating component should be positioned at bottom. */
	public static final int FLAG_ANCHOR_BOTTOM = 1 << 2;
	/** Flag indicating component should be positioned at left. */
	public static final int FLAG_ANCHOR_LEFT   = 1 << 3;
	/** Flag indicating component should be positioned at right. */
	public static final int FLAG_ANCHOR_RIGHT  = 1 << 4;

	public OverlayLayout() { }

	protected OverlayLayout(Integer type, long key) { super(type, key); }
	@Override public Class resolveNativeClass() { return OverlayLayout.class; }

	/**
	 * Defaults to no flags and a size of 1 by 1.
	 */
	public void add(IRenderComponent child) { add(child, 0); }
	/**
	 * positionFlags is a bitwise OR of the FLAG_ constants. 0 sets none of them.
	 */
	public void add(IRenderComponent child, int positionFlags)
	{
		add(child, positionFlags, 1.f, 1.f);
	}
	public void add(IRenderComponent child, int positionFlags,
					float sizeX, float sizeY)
	{
		// This class sends the enum ordinal, not the constant. Reordering OverlayLayout$Methods
		// therefore changes which native call runs.
		Native.manager.execMethod(OverlayLayout.class, this, OverlayLayout$Methods.add.ordinal(),
			child, positionFlags, sizeX, sizeY);
	}
	public void remove(IRenderComponent child)
	{
		Native.manager.
			execMethod(OverlayLayout.class, this, OverlayLayout$Methods.remove.ordinal(), child);
	}
	public void clear()
	{
		Native.manager.execMethod(OverlayLayout.class, this, OverlayLayout$Methods.clear.ordinal());
	}
}
