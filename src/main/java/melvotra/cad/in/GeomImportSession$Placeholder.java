/*
 * Marks an id reserved for a node or a named geom until the finished object replaces it.
 */
package melvotra.cad.in;

enum GeomImportSession$Placeholder { NODE, GEOM };
