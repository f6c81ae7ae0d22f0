package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melvotra.geometry.AABox;
import melvotra.geometry.IParametric3D;

public class Edge extends AModelObj {
	static final long serialVersionUID = 1L;
	
	public Vertex v1, v2;
	public IParametric3D curve;
	/**
	 * Not serialized; readTopology restores it from what writeTopology wrote.
	 */
	public transient List<Face> faces = new ArrayList<>(3); // internal list: no serialization
	
	public Edge(final Vertex v1, final Vertex v2, final IParametric3D curve) {
		this.v1 = v1;
		this.v2 = v2;
		this.curve = curve;
	}
	
	/** Returns the box spanned by the two end vertices. */
	@Override
	public AABox getBounds() {
		final AABox abox = new AABox();
		abox.add(v1.loc, v2.loc);
		return abox;
	}
	
	@Override
	public String toString() {
		return String.format("[Edge] %s -> %s", v1.loc.toString(), v2.loc.toString());
	}
	
	/**
	 * The copy gets an empty faces list that the caller must refill, and it shares the curve
	 * reference with this edge.
	 */
	public Edge clone(final CloneMap cloneMap) {
		final Edge e = (Edge) clone();
		e.v1 = cloneMap.get(v1);
		e.v2 = cloneMap.get(v2);
		e.faces = new ArrayList<>(faces.size());
		return e;
	}
	
	/** Whether any face uses this edge. */
	public boolean isConnected() { return !faces.isEmpty(); }
	
	/**
	 * Only the vertex links are removed; faces in this edge's list are not updated.
	 */
	public void clearConnections() {
		v1.edges.remove(this);
		v2.edges.remove(this);
	}
	public void buildConnections() {
		v1.addEdge( this);
		v2.addEdge(this);
	}
	
	/**
	 * Any vertex other than v1 yields v1, and if v1 equals v2 the result is v2.
	 */
	public Vertex otherVert(final Vertex v) { return v == v1 ? v2 : v1; }
	
	// adjacent faces
	public void addFace(final Face f) { if (!faces.contains(f)) faces.add(f); }
	
	public void addAllFaces(final Collection<Face> faces) {
		for (final Face face : faces) if (!this.faces.contains(face)) this.faces.add(face);
	}
	
	/** {@inheritDoc} Writes out topology information for re-assembly of links in retrieval phase. */
	@Override
	public void writeTopology(final ObjectOutputStream out) throws IOException {
		out.writeObject(faces);
	}
	
	/** {@inheritDoc} Reads in topology information and re-creates links required for the data structure to function. */
	@SuppressWarnings("unchecked")
	@Override
	public void readTopology(final ObjectInputStream in, final Model.Version version) throws IOException, ClassNotFoundException {
		// Must read in the same order that writeTopology wrote.
		faces = (List<Face>) in.readObject();
	}
	
}
