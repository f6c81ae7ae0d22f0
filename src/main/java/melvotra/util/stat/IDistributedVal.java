package melvotra.util.stat;

import java.util.Random;
import java.util.function.UnaryOperator;

import org.jscience.physics.units.Unit;

/**
 * A value drawn at random from a distribution.
 */
public interface IDistributedVal<T> {

   /** Returns a value sampled from the distribution. */
   public T getValue(Random r);

   /** Whether every sample is the same value. */
   public boolean isConstant();

   /** Describes the distribution, its values shown in the units that {@code unitConverter} picks. */
   public String format(UnaryOperator<Unit> unitConverter);
}
