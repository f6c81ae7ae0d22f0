package melvotra.geometry.nmt;

// int array key hashed and compared by value
class Model$IntArrHash {
  public final int[] vals;
  public Model$IntArrHash(int[] vals) { this.vals = vals; }
  /**
   * The hash is the sum of the values, so {1,2} and {2,1} both hash to 3; equals decides. The
   * array is not copied, so changing it while used as a key changes its hash.
   */
  @Override public int hashCode() {
    int hash = 0;
    for (int i : vals) hash += i;
    return hash;
  }

  @Override public boolean equals(Object o) {
    return o == this || (o instanceof Model$IntArrHash && NmtUtil.equal(((Model$IntArrHash) o).vals, vals));
  }
}
