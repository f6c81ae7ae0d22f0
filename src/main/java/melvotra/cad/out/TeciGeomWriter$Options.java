/*
 * Error limits passed to GeomWriter when each object's geometry is written.
 */
package melvotra.cad.out;

public class TeciGeomWriter$Options
{
   public final double displayEdgeError;
   public final double displayFaceError;

   public TeciGeomWriter$Options(double displayEdgeError, double displayFaceError)
   {
      this.displayEdgeError = displayEdgeError;
      this.displayFaceError = displayFaceError;
   }
}
