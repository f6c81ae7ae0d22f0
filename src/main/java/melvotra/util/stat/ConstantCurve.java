/*
 * Represents a curve that has one fixed value. Every sample, the average, the minimum and the
 * maximum are the value given at construction, and the Random passed in is never used. Formatting
 * runs the value's own unit through the supplied converter and then hands the value to
 * Global.format. Equality and hashing depend only on the wrapped value.
 */
package melvotra.util.stat;

import java.io.Serializable;
import java.util.Random;
import java.util.function.UnaryOperator;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

/** A {@link ICurve} that ignores randomness and always returns the same constant value. */
public class ConstantCurve implements Serializable, ICurve {
   
   static final long serialVersionUID = 1L;
   
   private final UnitDouble d_c;
   
   public ConstantCurve(UnitDouble c) {
      assert c != null;
      d_c = c;
   }
   
   @Override public int hashCode() {
      return 0xAA342 + d_c.hashCode();
   }
   
   @Override public boolean equals(Object other) {
      return other == this || (other instanceof ConstantCurve && d_c.equals(((ConstantCurve)other).d_c));
   }
   
   @Override public boolean isConstant() { return true; }
   
   public UnitDouble getValue() { return d_c; }
   
   @Override public UnitDouble getValue(Random r) {
      return d_c;
   }
   
   @Override public UnitDouble getAvg() {
      return d_c;
   }
   
   @Override public UnitDouble getMin() {
      return d_c;
   }
   
   @Override public UnitDouble getMax() {
      return d_c;
   }
   
   @Override
   public String format(UnaryOperator<Unit> unitConverter) {
      return format(unitConverter, /*sigDigits=*/2);
   }
   
   public String format(UnaryOperator<Unit> unitConverter, int sigDigits) {
      return Global.format(d_c, unitConverter.apply(d_c.getUnit()), sigDigits);
   }
   
   @Override
   public String toString() {
      // The identity converter keeps the stored unit. Six significant digits give more detail than
      // the default of two used by format.
      return format((Unit u) -> u, 6);
   }
}
