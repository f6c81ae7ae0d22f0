/*
 * Scene object whose geometry is rewritten on the native side on demand. setSource and update only
 * mark the native copy dirty. writeNativeData later asks the source for a DisplayGeom under the
 * display props and streams it through GeomWriter, replacing each material with its native
 * material taken from the props. Selection and transform animation are sent immediately, but only
 * when their values change.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.INativelyMirrored;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IMaterial;

/**
 * Scene object whose displayable geometry is mirrored to the native side.
 */
public class GeomDisplay extends ISceneObject implements INativelyMirrored {
	private static final long serialVersionUID = -5532815377322717550L;

	final INativeDisplayProps d_dispProps;
	private IPrimTransformAnim d_transformAnim;
	private IDisplayableGeomSrc d_source;
	private boolean d_selected = false;
	
	public GeomDisplay(INativeDisplayProps dispProps, IDisplayableGeomSrc source) {
		this(dispProps, source, null);
	}
	
	public GeomDisplay(INativeDisplayProps dispProps, IDisplayableGeomSrc source, IPrimTransformAnim transformAnim) {
		this.d_dispProps = dispProps;
		this.d_source = source;
		
		// d_transformAnim starts as null, so passing null here returns early and sends nothing.
		setTransformAnim(transformAnim);
		// Called once the fields are set.
		nativeConstructed(GeomDisplay.class);
	}
	
	@Override
	public Class resolveNativeClass() { return GeomDisplay.class; }
	
	@Override
	public void markNativeClean() { }

	public IPrimTransformAnim getTransformAnim() { return d_transformAnim; }
	public void setTransformAnim(IPrimTransformAnim transformAnim) {
		if(this.d_transformAnim==transformAnim) return;
		this.d_transformAnim = transformAnim;
		Native.manager.execMethod(GeomDisplay.class, this, Methods.setTransformAnim, transformAnim);
	}
	
	public IDisplayable[] getDisplayObjs()         { return new IDisplayable[]{this}; }
	public INativeDisplayProps getDisplayProps()   { return d_dispProps; }
	
	public void setSelected(boolean selected) {
		// Skips the native call when the value is unchanged.
		if(this.d_selected==selected) return;
		this.d_selected   =selected;
		Native.manager.execMethod(GeomDisplay.class, this, Methods.setSelected, selected);
	}
	public boolean isSelected() { return d_selected; }

	public IDisplayableGeomSrc getSource() {
		return d_source;
	}

	public void setSource(IDisplayableGeomSrc source) {
		// The new source is not read here; it is read at the next writeNativeData after the dirty
		// mark.
		this.d_source = source;
		this.update();
	}
	
	/**
	 * Marks the native side of this GeomDisplay for rewriting.
	 */
	public void update() { markNativeDirty(); }

	@Override
	public void writeNativeData(INativeStream out) {
		// The geometry is produced again on each write, using the current curve and face error of
		// the props.
		DisplayGeom displayGeom = d_source.getDisplayGeom(d_dispProps);
		try {
			GeomWriter.write(new NativeGeomWriterOutput(out) {
				@Override
				public void writeObject(Object obj) throws IOException {
					if(obj instanceof IMaterial) {
						// Materials go to the stream as their native counterparts; with
						// DefNativeDisplayProps, a material not yet registered maps to null.
						obj = d_dispProps.getNativeMat((IMaterial)obj);
					}
					super.writeObject(obj);
				}
			}, displayGeom.node, displayGeom.props, d_dispProps.getCurveError(), d_dispProps.getFaceError());
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	enum Methods {
		setSelected, setTransformAnim
	}
}
