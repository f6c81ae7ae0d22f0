package melvotra.util.stat;

/**
 * Draws the items of an urn one after another, in proportion to their weights.
 */
public interface IUrnSampler<T> {

   /** The item that the next {@link #sampleNext()} returns. */
   public T getCurrentSample();

   /** Returns the current sample and draws the next one. */
   public T sampleNext();
}
