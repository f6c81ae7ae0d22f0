/*
 * Names of the grid-snapper display operations that are dispatched to native code.
 */
package melvotra.scene3d.nativebuffered;

enum GridSnapperDisp$Methods {
	setColors, setVisibility, setSpacing, getSpacing
}
