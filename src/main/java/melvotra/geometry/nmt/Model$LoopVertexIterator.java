package melvotra.geometry.nmt;

import java.util.Iterator;

public class Model$LoopVertexIterator implements Iterator<Vertex>
{
  private final FaceLoop d_loop;
  private int d_index;

  public Model$LoopVertexIterator(FaceLoop loop) {
    d_loop = loop;
    d_index = 0;
  }

  @Override public boolean hasNext() {
    // A vertex loop yields its vertex exactly once, while d_index is still 0.
    if (d_loop.vert != null) return d_index == 0; // hacky way to ensure only return 1 vertex
    else return d_index < d_loop.edges.size();
  }

  @Override public Vertex next() {
    Vertex ret;
    if (d_loop.vert != null) ret = d_loop.vert;
    else ret = d_loop.edges.get(d_index).v1();
    ++d_index;
    return ret;
  }

  /**
   * Read-only; the loop cannot be changed through this iterator.
   */
  @Override public void remove() {
    throw new UnsupportedOperationException();
  }
}
