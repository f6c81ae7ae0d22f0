/*
 * Display side of a transform: it takes a matrix and a copy flag, and end stops showing the
 * result.
 */
package melvotra.scene3d.transformpreview;

import javax.vecmath.Matrix4d;

/**
 * Shows objects as a transform would leave them, moved or (in copy mode) copied, until end.
 */
public interface ITransformPreview
{
	void setTransform(Matrix4d xform);
	void setCopyMode(boolean copy);
	void end();
}
