/*
 * Orders materials by name, ignoring case, with null first.
 */
package melvotra.scene3d.gui.materialdlg;

import java.util.Comparator;

import melvotra.scene3d.geom.IAdvancedMaterial;

/** This guarantees ordering in the material GUI. */
class MaterialComparator implements Comparator<IAdvancedMaterial> {
	MaterialComparator(AMaterialDialog dialog) {
	}

	@Override
	public int compare(IAdvancedMaterial o1, IAdvancedMaterial o2) {
		if (o1 == o2)
			return 0;
		// Null sorts first so the optional "None" entry heads the list; two nulls returned 0
		// above.
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		return o1.getName().compareToIgnoreCase(o2.getName());
	}
}
