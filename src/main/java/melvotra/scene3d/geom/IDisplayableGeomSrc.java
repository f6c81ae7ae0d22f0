/*
 * Builds display geometry for the given display properties, reports its bounding box and holds a
 * visibility flag.
 */
package melvotra.scene3d.geom;

import melvotra.geometry.AABox;

/**
 * A source of display geometry, shown while it is visible.
 */
public interface IDisplayableGeomSrc
{
	DisplayGeom getDisplayGeom(IDisplayProps props);
	AABox getBounds();
	boolean isVisible();
	void setVisible(boolean visible);
}
