/*
 * Deserializes an older model form: default fields supply the main group, per-element topology
 * then follows in the stream, and readResolve swaps in the current Model built from that group.
 */
package melvotra.legacy.v17.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melvotra.geometry.nmt.Edge;
import melvotra.geometry.nmt.Face;
import melvotra.geometry.nmt.Model.Group;
import melvotra.geometry.nmt.Model.Version;
import melvotra.geometry.nmt.Vertex;

public class Model implements Serializable, Cloneable
{
  static final long serialVersionUID = 1L;

  private Group d_mainGroup;

  private void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
  {
    stream.defaultReadObject();
    // Topology is always read with the oldest version constant, whatever the stream holds.
    Version version = Version.V000;
    List<Face> bad_faces = new ArrayList<Face>();
    // Faces, edges and vertices must be read in this order to match how their data sits in the
    // stream; reordering the loops would misread every element after the first.
    for (Face face : d_mainGroup.faces)
    {
      face.readTopology(stream, version);
      if (face.edgeLoops.isEmpty())
        bad_faces.add(face);
    }
    // Faces left with no edge loops are collected during the loop and removed only afterwards, so
    // the list is not changed while it is being iterated.
    d_mainGroup.faces.removeAll(bad_faces);
    for (Edge edge : d_mainGroup.edges)
    {
      edge.readTopology(stream, version);
    }
    for (Vertex v : d_mainGroup.verts)
    {
      v.readTopology(stream, version);
    }
  }

  private Object readResolve() throws ObjectStreamException
  {
    return new melvotra.geometry.nmt.Model(d_mainGroup);
  }

}
