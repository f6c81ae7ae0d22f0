/*
 * Samples a normal distribution with a given mean and standard deviation, keeping only draws that
 * land inside [min, max]. The four values are fixed at construction and feed equality, hashing,
 * formatting and sampling alike. getValue rejects out-of-range draws and, after repeated misses,
 * falls back to a UniformCurve over the same range.
 */
package melvotra.util.stat;

import java.io.Serializable;
import java.util.Random;
import java.util.function.UnaryOperator;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * A bell curve with a truncated range
 */
public class StdNormCurve implements Serializable, ICurve
{
    static final long serialVersionUID = 1L;
    private final UnitDouble d_min;
    private final UnitDouble d_max;
    private final UnitDouble d_mean;
    private final UnitDouble d_stdDev;

    public StdNormCurve(UnitDouble min, UnitDouble max, UnitDouble mean, UnitDouble stdDev)
    {
        // Only the deviation's sign is checked, and only when assertions are enabled; min, max and
        // mean are not checked against each other.
        assert stdDev.getValueNoUnit() >= 0;
        d_min = min;
        d_max = max;
        d_mean = mean;
        d_stdDev = stdDev;
    }

    @Override
    public int hashCode()
    {
        // Summing the four field hashes keeps hashCode consistent with equals, since equal fields
        // give equal sums.
        return 420575 + d_min.hashCode() + d_max.hashCode()
        + d_mean.hashCode() + d_stdDev.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof StdNormCurve)) return false;
        StdNormCurve curve = (StdNormCurve)o;
        return d_min.equals(curve.d_min)
           &&  d_max.equals(curve.d_max)
           &&  d_mean.equals(curve.d_mean)
           &&  d_stdDev.equals(curve.d_stdDev);
    }

    @Override
    public boolean isConstant() { return d_min.equals(d_max); }

    public String format(UnaryOperator<Unit> units, int digits)
    {
        StringBuffer sb = new StringBuffer();
        // All four values are shown in the unit the operator maps the mean's unit to, so a single
        // unit covers the whole output.
        Unit U = units.apply(d_mean.getUnit());
        sb.append("u=");
        sb.append(Global.format(d_mean, U, digits));
        sb.append(" s=");
        sb.append(Global.format(d_stdDev, U, digits));

        sb.append(" [");
        sb.append(Global.format(d_min, U, digits));
        sb.append(", ");
        sb.append(Global.format(d_max, U, digits));
        sb.append("]");
        return sb.toString();
    }

    @Override
    public String format(UnaryOperator<Unit> units)
    {
        return format(units, 2);
    }

    @Override
    public String toString()
    {
        return format(U->U, 6);
    }

    @Override
    public UnitDouble getMin() { return d_min; }

    @Override
    public UnitDouble getMax() { return d_max; }

    @Override
    public UnitDouble getAvg() { return d_mean; }

    public UnitDouble getStdDev() { return d_stdDev; }

    @Override
    public UnitDouble getValue(Random r)
    {
        // The loop tests 100 Gaussian candidates; on the 101st draw tries reaches 101 and sampling
        // switches to uniform instead.
        int tries = 0;
        UnitDouble pick;
        do
        {
            double x = r.nextGaussian();
            // Each standard normal draw x is mapped to mean + stdDev·x; for example mean 10,
            // stdDev 2 and x = 1.5 give 13, which is rejected when max is 12.
            pick = d_stdDev.scale(x).add(d_mean);
            if (++tries > 100)
            {
                // failover to uniform distribution
                UniformCurve uniform = new UniformCurve(d_min, d_max);
                // The fallback result is returned as the uniform curve produces it, without the
                // unit conversion applied below.
                return uniform.getValue(r);
            }
        }
        while (pick.compareTo(d_min) < 0 || pick.compareTo(d_max) > 0);
        return pick.convert(d_mean.getUnit());
    }
}
