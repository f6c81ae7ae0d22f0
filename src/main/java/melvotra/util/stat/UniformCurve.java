/*
 * Describes a flat distribution between two bounds. The bounds are fixed at construction and drive
 * equality, hashing, formatting, the midpoint average and sampling.
 */
package melvotra.util.stat;

import java.io.Serializable;
import java.util.Random;
import java.util.function.UnaryOperator;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

public class UniformCurve implements Serializable, ICurve
{
    static final long serialVersionUID = 1L;
    private final UnitDouble d_min;
    private final UnitDouble d_max;

    public UniformCurve(UnitDouble min, UnitDouble max)
    {
        d_min = min;
        d_max = max;
    }

    @Override
    public int hashCode()
    {
        // Summing both bound hashes keeps hashCode consistent with equals.
        return 944781 + d_min.hashCode() + d_max.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof UniformCurve)) return false;
        UniformCurve curve = (UniformCurve)o;
        return d_min.equals(curve.d_min)
           &&  d_max.equals(curve.d_max);
    }

    @Override
    public boolean isConstant() { return d_min.equals(d_max); }

    public String format(UnaryOperator<Unit> units, int digits)
    {
        StringBuffer sb = new StringBuffer();
        // Both bounds are shown in the unit the operator maps the minimum's unit to.
        Unit U = units.apply(d_min.getUnit());
        sb.append("[");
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
    public UnitDouble getAvg()
    {
        Unit u = d_min.getUnit();
        // Both bounds are read in the minimum's unit before averaging; for example bounds 2 and 6
        // give 4.
        double avg = (d_min.get(u) + d_max.get(u)) / 2;
        return new UnitDouble(avg, u);
    }

    @Override
    public UnitDouble getValue(Random r)
    {
        // nextDouble lies in [0, 1), so the result is min + (max − min)·x; for example bounds 2
        // and 6 with x = 0.25 give 3, and max itself is never returned.
        double x = r.nextDouble();
        return d_max.sub(d_min).scale(x).add(d_min);
    }
}
