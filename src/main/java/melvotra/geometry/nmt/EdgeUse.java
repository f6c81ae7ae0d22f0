/*
 * Pairs an edge with a traversal direction, so one edge can be walked either way; when the flag is
 * false, the endpoints swap and the curve and tangent are reversed, and reverse or clone return
 * new uses.
 */
package melvotra.geometry.nmt;

import java.io.Serializable;

import javax.vecmath.Vector3d;

import melvotra.geometry.IParametric3D;

public class EdgeUse implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final Edge edge;
	/**
	 * True walks from edge.v1 to edge.v2; false walks the opposite way.
	 */
	public final boolean orient;
	
	public EdgeUse(final Edge edge, final boolean orient) {
		this.edge = edge;
		this.orient = orient;
	}
	
	public Vertex v1() { return orient ? edge.v1 : edge.v2; }
	public Vertex v2() { return orient ? edge.v2 : edge.v1; }
	
	/** Returns the curve oriented along this use. */
	public synchronized IParametric3D curve() { return orient ? edge.curve : edge.curve.reverse(); }
	
	@Override
	public String toString() { return "[EdgeUse] : " + v1().loc + " -> " + v2().loc; }
	
	/** Return the tangent vector at the given parameter in model space. */
	public Vector3d getTangent(final double t) {
		if (orient) return edge.curve.getTangent(t);
		else {
			// Mirrors the parameter, so t=0.25 reads the edge curve at 0.75; negating then points
			// the tangent along this use.
			final Vector3d tangent = edge.curve.getTangent(1 - t);
			tangent.negate();
			return tangent;
		}
	}
	
	public EdgeUse reverse() { return new EdgeUse(edge, !orient); }
	
	/**
	 * Keeps the orientation but points at the edge's mapped copy.
	 */
	public EdgeUse clone(final CloneMap cloneMap) { return new EdgeUse(cloneMap.get(edge), orient); }
}
