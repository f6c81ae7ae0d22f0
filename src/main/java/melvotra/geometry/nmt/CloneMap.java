/*
 * Records which clone belongs to each original vertex, edge and face, in three separate maps,
 * while a model is copied. Clones look up their neighbours' copies here.
 */
package melvotra.geometry.nmt;

import java.util.Map;

import melvotra.util.LinkedIdentityHashMap;

/**
 * Maps each vertex, edge and face of a model to its clone while the model is copied, so clones
 * can refer to each other's copies.
 */
public class CloneMap
{
	private final Map<Vertex, Vertex> d_verts = new LinkedIdentityHashMap<>();
	private final Map<Edge, Edge> d_edges = new LinkedIdentityHashMap<>();
	private final Map<Face, Face> d_faces = new LinkedIdentityHashMap<>();

	public void put(Vertex orig, Vertex clone) { d_verts.put(orig, clone); }
	public void put(Edge orig, Edge clone) { d_edges.put(orig, clone); }
	public void put(Face orig, Face clone) { d_faces.put(orig, clone); }

	/**
	 * Returns null for an original that has not been put yet, so an element must be cloned and put
	 * before others look it up.
	 */
	public Vertex get(Vertex orig) { return d_verts.get(orig); }
	public Edge get(Edge orig) { return d_edges.get(orig); }

	/**
	 * Return the live maps, not copies; changes made through them change this CloneMap.
	 */
	public Map<Vertex, Vertex> getVertMap() { return d_verts; }
	public Map<Edge, Edge> getEdgeMap() { return d_edges; }
	public Map<Face, Face> getFaceMap() { return d_faces; }
}
