/*
 * Tiling modes for one texture axis; ChnlTextureInfo maps each to a Texture wrap mode.
 */
package melvotra.cad.in;

public enum GeomImportSession$Material$Tiling {
	TILE,
	CROP,
	CLAMP,
	MIRROR;
}
