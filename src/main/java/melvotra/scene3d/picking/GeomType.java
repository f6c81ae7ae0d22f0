/*
 * Tags each pick hit or snap with the kind of element it lies on, either plain or as a face
 * feature.
 */
package melvotra.scene3d.picking;

/**
 * Kind of geometry granule a pick hit or snap lands on. The FACE_ kinds are features of a face
 * (its edges, vertices and centroid), EDGE_VERTEX the end of an edge.
 */
public enum GeomType
{
	VERTEX,
	EDGE,
	FACE,
	EDGE_VERTEX,
	FACE_EDGE,
	FACE_VERTEX,
	FACE_CENTROID
}
