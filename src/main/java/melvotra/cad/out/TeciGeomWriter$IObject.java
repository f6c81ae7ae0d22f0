/*
 * One exported object: type, name, id, parent id, display geometry and FDS rep ids.
 */
package melvotra.cad.out;

import java.util.Collection;

import melvotra.scene3d.geom.DisplayGeom;

public interface TeciGeomWriter$IObject
{
   TeciGeomWriter$Type getType();

   String getName();

   long getId();

   long getParentId();

   DisplayGeom getDisplay();

   Collection<Integer> getFDSRepIds();
}
