package melvotra.geometry.nmt;

public enum Model$FaceClassify {
  OUTSIDE(false,false),
  INSIDE(true,false),
  ON_EDGE(false,true);
  public final boolean on, outside, inside, onEdge;

  /**
   * on covers INSIDE and ON_EDGE; outside is its negation, so only OUTSIDE sets it.
   */
  Model$FaceClassify(boolean inside, boolean onEdge) {
    this.on = inside || onEdge;
    this.outside = !on;
    this.inside = inside;
    this.onEdge = onEdge;
  }
}
