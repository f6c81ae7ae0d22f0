/*
 * Hooks the import session calls to build native materials and to locate files named by the
 * imported data.
 */
package melvotra.cad.in;

import java.io.File;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;

public interface GeomImportSession$ICallback {
	IMaterial createMaterial(GeomImportSession$Material gim, IMatAttrs mat);
	File resolvePath(String filename);
}
