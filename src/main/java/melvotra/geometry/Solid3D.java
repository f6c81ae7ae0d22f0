/*
 * Builds a polyhedron with shared vertices from faces, each given as an array of corner points.
 * The constructor merges equal points into one vertex array and rewrites each face as indices into
 * it. It then links each vertex to its faces and derives edges from consecutive corners. The inner
 * classes read the enclosing vertex array by index, so it must be filled before faces and edges
 * are created.
 */
package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class Solid3D {
	final Vertex [] d_verts;
	private final Edge [] d_edges;
	private final Face [] d_faces;
	
	/**
	 * Each argument is one face.
	 */
	public Solid3D (final Point3d[] ... pFaces) {
		this (Arrays.asList (pFaces));
	}
	public Solid3D (final Collection<Point3d[]> pFaces) {
		// create a list of distinct vertices
		final Set<Point3d> vertS = new LinkedHashSet<Point3d> ();
		for (final Point3d[] p : pFaces) {
			for (final Point3d pt : p) {
				vertS.add (pt);
			}
		}
		d_verts = new Vertex [vertS.size ()];
		int ixes = 0;
		// Maps each distinct point to its slot in d_verts.
		final Map<Point3d, Integer> vertIxes = new HashMap<Point3d, Integer> (); // for fast lookup later on.
		for (final Point3d vert : vertS) {
			vertIxes.put (vert, ixes);
			d_verts [ixes ++] = new Vertex (vert);
		}
		
		// Faces come after d_verts is complete because the Face constructor reads vertex locations
		// through these indices.
		d_faces = new Face [pFaces.size ()];
		ixes = 0;
		for (final Point3d [] face : pFaces) {
			final int [] fix = new int [face.length];
			for (int i = 0; i < face.length; i ++) {
				fix [i] = vertIxes.get (face [i]);
			}
			d_faces [ixes ++] = new Face (fix);
		}
		// link each vertex to the faces that use it
		for (int i = 0; i < d_verts.length; i ++) {
			final Vertex v = d_verts [i];
			for (int j = 0; j < d_faces.length; j ++) {
				final Face f = d_faces [j];
				for (int k = 0; k < f.d_ixes.length; k ++) {
					// The break adds a face to a vertex at most once, even if the face lists that
					// vertex twice.
					if (f.d_ixes [k] == i) {
						v.d_faces.add (f);
						break;
					}
				}
			}
		}
		// Now extract edges.
		final Map<EdgeKey, Edge> eklookup = new HashMap<EdgeKey, Edge> (d_verts.length);
		for (int i = 0; i < d_faces.length; i ++) {
			final Face f = d_faces [i];
			for (int j = 0; j < f.d_ixes.length; j ++) {
				// Wraps the last corner back to the first, so corners 0..3 give pairs (0,1),
				// (1,2), (2,3), (3,0).
				final int next = (j + 1) % f.d_ixes.length;
				final int v1 = f.d_ixes [j];
				final int v2 = f.d_ixes [next];
				// The key ignores order, so (4,7) in one face and (7,4) in a neighbour find the
				// same edge.
				final EdgeKey ek = new EdgeKey (v1, v2);
				final Edge edge = eklookup.get (ek);
				if (edge == null) {
					final Edge newEdge = new Edge (v1, v2);
					newEdge.d_face1 = f;
					eklookup.put (ek, newEdge);
				} else {
					// A later face sharing the pair sets face2, which stays null for an edge only
					// one face uses and holds the last one if more share it.
					edge.d_face2 = f;
				}
			}
		}
		// Edge order follows HashMap iteration, not face order.
		d_edges = eklookup.values ().toArray (new Edge [eklookup.size ()]);
	}
	
	public Face [] getFaces () {
		return d_faces;
	}

	public Vertex [] getVerts () {
		return d_verts;
	}

	public Edge [] getEdges () {
		return d_edges;
	}

	public class Vertex {
		
		private final Point3d d_loc;
		final List<Face> d_faces;
		Vertex (final Point3d p) {
			d_loc = p;
			d_faces = new ArrayList<Face> (3);
		}

		public Point3d getLocation () {
			return d_loc;
		}	
		public List<Face> getFaces () {
			return d_faces;
		}

	}

	public class Edge {
		
		private final int d_v1;
		private final int d_v2;
		private final Vector3d d_dir;
		Face d_face1;
		Face d_face2;
		Edge (final int v1, final int v2) {
			d_v1 = v1;
			d_v2 = v2;
			d_dir = new Vector3d ();
			// Unit vector from the first to the second corner, in the winding of the face that
			// created the edge.
			d_dir.sub (getP2 ().getLocation (), getP1 ().getLocation ());
			d_dir.normalize ();
		}

		public final Vertex getP1 () {
			return Solid3D.this.d_verts [d_v1];
		}
		
		public final Vertex getP2 () {
			return Solid3D.this.d_verts [d_v2];
		}	

		public final Vector3d getDirection () {
			return d_dir;
		}
		public final Face getFace1 () {
			return d_face1;
		}
		public final Face getFace2 () {
			return d_face2;
		}

	}

	static class EdgeKey {
		private final int d_i1;
		private final int d_i2;
		EdgeKey (final int i1, final int i2) {
			// Always store min index in I1
			if (i1 <= i2) {
				d_i1 = i1;
				d_i2 = i2;
			} else {
				d_i1 = i2;
				d_i2 = i1;
			}
		}
		@Override
		public int hashCode () {
			// Both orderings give the same sum, e.g. (2,5) hashes to 7 like (3,4), and equals
			// tells these apart.
			return d_i1 + d_i2;
		}
		@Override
		public boolean equals (final Object obj) {
			assert obj instanceof EdgeKey;
			final EdgeKey ek = (EdgeKey)obj;
			return d_i1 == ek.d_i1 && d_i2 == ek.d_i2;
		}

	}

	public class Face {
		final int[] d_ixes;
		private final Plane3d d_planeEq;
		
		Face(final int ... ixes) {
			assert ixes.length >= 3;
			d_ixes = ixes;
			final Point3d[] vtxs = new Point3d[ixes.length];
			for (int i = 0; i < ixes.length; i++) {
				vtxs[i] = getVert(i).getLocation();
			}
			d_planeEq = new Plane3d(true, vtxs);
		}

		public final Vertex getVert(final int ix) {
			return Solid3D.this.d_verts[d_ixes[ix]];
		}
		
		public final Vertex[] getVerts() {
			final Vertex[] out = new Vertex[d_ixes.length];
			for (int i = 0; i < d_ixes.length; i++) {
				out[i] = Solid3D.this.d_verts[d_ixes[i]];
			}
			return out;
		}

		public final Point3d[] getPoints() {
			final Point3d[] out = new Point3d[d_ixes.length];
			for (int i = 0; i < d_ixes.length; i++) {
				out[i] = Solid3D.this.d_verts[d_ixes[i]].getLocation();
			}
			return out;
		}

		public final double planeDot(final Tuple3d pt) {
			// Evaluates ax+by+cz+w with the plane coefficients; zero means the point lies in the
			// face's plane.
			return d_planeEq.x * pt.x + d_planeEq.y * pt.y + d_planeEq.z * pt.z + d_planeEq.w;
		}

		public final Plane3d getPlaneEquation() {
			return d_planeEq;
		}
		
		public final Vector3d getNormal() {
			// Builds a new vector on each call from the plane's x, y, z coefficients.
			return new Vector3d(d_planeEq.x, d_planeEq.y, d_planeEq.z);
		}

	}
}
