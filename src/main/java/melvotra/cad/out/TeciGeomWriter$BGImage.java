/*
 * Background image to place in the exported scene.
 */
package melvotra.cad.out;

import javax.vecmath.Matrix4d;

import melvotra.image.IImage;

public interface TeciGeomWriter$BGImage
{
   Matrix4d getLWXform();

   float getOpacity();

   String getName();

   IImage getImage();
}
