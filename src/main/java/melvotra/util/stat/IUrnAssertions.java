package melvotra.util.stat;

/** IUrn internal helper class holding whether assertions are disabled for IUrn. */
class IUrnAssertions {
   /**
    * Evaluated once at class initialization, from IUrn's assertion status rather than this
    * class's.
    */
   static final boolean assertionsOff = !IUrn.class.desiredAssertionStatus();
}
