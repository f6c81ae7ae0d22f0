/*
 * Selectors that TextRenderer passes to its exec helpers to name a native operation.
 */
package melvotra.scene3d.nativebuffered;

enum TextRenderer$Methods {
  setRenderSurface,
  setCamera,
  setFace,
  setFontColor,
  setFontSize,
  setLeaderEnabled,
  isLeaderEnabled,
  setMode,
  getMode,
  setPadding,
  setRenderType,
  getRenderType,
  setTransform;
}
