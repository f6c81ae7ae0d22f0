package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.ListMap;

public class Vertex extends AModelObj {
	static final long serialVersionUID = 1L;
	public Point3d loc;
	
	/**
	 * Holds a shared immutable empty map until the first attribute is set. setFaceAttrib swaps in
	 * a ListMap, and emptying it swaps back.
	 */
	public transient Map<Face, Object> faceAttribs = Collections.emptyMap();

	public transient List<Edge> edges = new ArrayList<>(2);
	
	/**
	 * Face reference for vertices completely disconnected from all edges (just chilling in space, a naked point)
	 */
	public transient Face face = null;
	
	public Vertex(Point3d loc) {
		super();
		this.loc = loc;
	}
	
	@Override
	public AABox getBounds() {
		return new AABox(loc);
	}
	
	@Override
	public String toString() {
		return String.format("[Vertex] %s", loc.toString());
	}
	
	// for initializing transient fields left unset by deserialization
	public void initTransientsForBadDeserialization() {
		// Transient fields are null after default deserialization, because field initializers do
		// not run.
		if(faceAttribs == null)
			faceAttribs = Collections.emptyMap();
		if(edges == null)
			this.edges = new ArrayList<>(2);
	}
	
	@Override
	public Vertex clone() {
		// The clone starts with no edges, face or attributes, so its topology must be linked
		// again.
		Vertex nv = (Vertex)super.clone();
		nv.edges = new ArrayList<>(this.edges.size());
		nv.face = null;
		nv.faceAttribs = Collections.emptyMap();
		return nv;
	}
	
	public boolean isAdjacent(Face f) {
		// A vertex with no edges is adjacent only to the face it sits on.
		if(this.face == f)
			return true; // always adjacent...
		for(Edge e : edges)
			if(e.faces.contains(f))
				return true;
		return false;
	}
	
	public void setFaceAttrib(Face face, Object o) {
		if(this.faceAttribs.isEmpty())
			this.faceAttribs = new ListMap<>();
		this.faceAttribs.put(face, o);
	}
	
	public Object removeFaceAttrib(Face face) {
		if(!this.faceAttribs.isEmpty()) {
			Object ret = this.faceAttribs.remove(face);
			if(this.faceAttribs.isEmpty())
				this.faceAttribs = Collections.emptyMap();
			return ret;
		}
		return null;
	}
	
	public Object getFaceAttrib(Face face) {
		return this.faceAttribs.get(face);
	}
	
	public void clearFaceAttribs() {
		this.faceAttribs = Collections.emptyMap();
	}
	
	/**
	 * Transforms all attributes on this vertex.
	 * @param ain
	 * @param t
	 */
	public void transformAttribs(IAttribInterpolator ain, ITransform.ITransformer t) {
		if(this.faceAttribs.isEmpty())
			return; // nothin'
		Map<Face, Object> newVattribs = new ListMap<>();
		for(Map.Entry<Face, Object> vatt : this.faceAttribs.entrySet())
			newVattribs.put(vatt.getKey(), ain.transform(vatt.getValue(), t));
		// Builds a new map rather than editing entries in place.
		this.faceAttribs = newVattribs;
	}
	
	/**
	 * Returns true if this vertex is attached to a face or to at least one edge.
	 * @return
	 */
	public boolean isConnected() {
		return ((this.face != null) || !this.edges.isEmpty());
	}
	
	/**
	 * Adds <b>e</b> to the vertex if it isn't already referenced. New edges are added
	 * at the end of the ordered {@linkplain #edges} list.
	 * @param e
	 */
	public void addEdge(Edge e) {
		// The linear check keeps the edge list free of duplicates.
		if(!edges.contains(e))
			edges.add(e);
	}

	@Override
	public void writeTopology(ObjectOutputStream oos) throws IOException {
		// Write order must match readTopology: edges, face, then attributes.
		oos.writeObject(this.edges);
		oos.writeObject(this.face);
		oos.writeObject(this.faceAttribs);
	}

	@Override
	public void readTopology(ObjectInputStream ois, Model.Version objVer) throws IOException, ClassNotFoundException {
		this.edges = (List)ois.readObject();
		this.face = (Face)ois.readObject();
		// Data older than V001 has no attribute map, so none is read.
		if(objVer.lt(Model.Version.V001))
			this.faceAttribs = Collections.emptyMap();
		else
			this.faceAttribs = (Map)ois.readObject();
	}
	
}
