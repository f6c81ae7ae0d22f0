/*
 * Distribution of values that carry units, adding its bounds and its mean to the sampling and
 * formatting of IDistributedVal.
 */
package melvotra.util.stat;

import melvotra.units.UnitDouble;

/**
 * A continuous distribution of values with units.
 */
public interface ICurve extends IDistributedVal<UnitDouble> {

   public UnitDouble getMin();

   public UnitDouble getMax();

   /** The mean of the distribution. */
   public UnitDouble getAvg();
}
