/*
 * Kind of an exported object; fds is true only for the first three.
 */
package melvotra.cad.out;

public enum TeciGeomWriter$Type
{
   FDS_OBST(true), FDS_VENT(true), FDS_MESH(true), GENERIC(false), GROUP(false), REF_GEOM(false);

   public final boolean fds;

   TeciGeomWriter$Type(boolean fds)
   {
      this.fds = fds;
   }
}
