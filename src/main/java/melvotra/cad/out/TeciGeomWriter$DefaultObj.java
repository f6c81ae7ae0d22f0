/*
 * Immutable value holder that supplies the object fields the geometry writer reads. Every field is
 * set once in the constructor and returned unchanged by its getter.
 */
package melvotra.cad.out;

import java.util.Collection;

import melvotra.scene3d.geom.DisplayGeom;

public class TeciGeomWriter$DefaultObj implements TeciGeomWriter$IObject
{
   public final DisplayGeom          geom;
   public final TeciGeomWriter$Type  type;
   public final Collection<Integer>  fdsRepIds;
   public final String               name;
   public final long                 id;
   public final long                 parentId;

   /**
    * Arguments come in a different order from the fields: type, name, geometry, FDS rep ids, id,
    * parent id.
    */
   public TeciGeomWriter$DefaultObj(
      TeciGeomWriter$Type                type,
      String                             name,
      DisplayGeom                        geom,
      Collection<Integer>                fdsRepIds,
      long                               id,
      long                               parentId)
   {
      this.geom = geom;
      this.type = type;
      // The collection is stored as passed, so later changes by the caller show through
      // getFDSRepIds.
      this.fdsRepIds = fdsRepIds;
      this.name = name;
      this.id = id;
      this.parentId =  parentId;
   }

   @Override
   public String  getName()
   {
      return name;
   }

   @Override
   public long  getId()
   {
      return id;
   }

   @Override
   public long  getParentId()
   {
      return parentId;
   }

   @Override
   public DisplayGeom getDisplay()
   {
      return geom;
   }

   @Override
   public TeciGeomWriter$Type getType()
   {
      return type;
   }

   @Override
   public Collection<Integer> getFDSRepIds()
   {
      return fdsRepIds;
   }
}
