package melvotra.geometry.nmt;

// =====================================================================================================================
// BRep versioning!
// To make changes, add new version 'VXXX' at the *end*, then add version-specific code. Change all non-version checks
// to new version: (thisVersion >= VXXX && thisVersion < VYYY) {...}
// =====================================================================================================================

public enum Model$Version {
  V000,
  V001;

  /**
   * The last declared constant, so a newly appended version becomes current with no other change.
   */
  public static Model$Version curr() { return values()[values().length - 1]; }
  /**
   * All comparisons use declaration order, so new constants must only be appended at the end;
   * V000.compare(V001) is negative.
   */
  public int compare(Model$Version v) { return Integer.compare(ordinal(), v.ordinal()); }
  public boolean lt(Model$Version v) { return ordinal() <  v.ordinal(); }
  public boolean le(Model$Version v) { return ordinal() <= v.ordinal(); }
  public boolean gt(Model$Version v) { return ordinal() >  v.ordinal(); }
  public boolean ge(Model$Version v) { return ordinal() >= v.ordinal(); }
}
