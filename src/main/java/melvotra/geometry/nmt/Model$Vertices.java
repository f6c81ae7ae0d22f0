package melvotra.geometry.nmt;

import java.util.Iterator;

public class Model$Vertices
{
  // iterates the start vertex of each edge use, or the single vertex of a vertex loop
  public static Iterable<Vertex> get(final FaceLoop loop) {
    // Each loop over the result creates a fresh iterator, so it can be iterated repeatedly and
    // reads the loop's state at that time.
    return new Iterable<Vertex>() {
      @Override public Iterator<Vertex> iterator()
      {
        return new Model$LoopVertexIterator(loop);
      }
    };
  }
}
