package melvotra.geometry.nmt;

/**
 * Names a loop and an index into its edges list; the fields are public and mutable.
 */
class Model$FaceEdgeInsert {
  public FaceLoop loop;
  public int edgeIx;

  public Model$FaceEdgeInsert() {}
  public Model$FaceEdgeInsert(FaceLoop loop, int edgeIx) {
    this.loop = loop;
    this.edgeIx = edgeIx;
  }
}
