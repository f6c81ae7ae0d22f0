/*
 * Pairs a double with a jscience Unit as an immutable value and supplies unit-aware arithmetic,
 * comparison and conversion, each returning a new instance. Addition, subtraction, min, max and
 * comparison check areCompatible, convert the other operand and throw a ConversionException from
 * formatError for incompatible units. Ordering, equals and hashCode work on values converted to a
 * system unit, so 1 m and 100 cm compare and hash alike.
 */
package melvotra.units;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Objects;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.util.theUtil;

public final class UnitDouble implements Serializable, Comparable<UnitDouble> {
    static final long serialVersionUID = 1;
    
    private final double  d_value;
    /**
     * Unit of d_value; diff handles it being null, while get, compareTo, multiply and hashCode
     * call methods on it.
     */
    private final Unit d_unit;
    
    
    public UnitDouble(double value, Unit d_unit) throws ConversionException {
        this.d_value = value;
        this.d_unit = d_unit;
    }
    
    /**
     * Keeps the number as is: when the unit is compatible it returns this unchanged, otherwise it
     * relabels the same number with the new unit without converting.
     */
    public UnitDouble reinterpret(Unit unit) {
        return isCompatible(unit) ?
            this :
            new UnitDouble(d_value, unit);
    }
    
    public UnitDouble convert(Unit to) throws ConversionException {
        return from(d_value, d_unit, to);
    }
    
    /**
     * Converts, then labels with the target unit, e.g. from(150, cm, m) gives 1.5 m.
     */
    public static UnitDouble from(double value, Unit from, Unit to) {
        return new UnitDouble(convert(value, from, to), to);
    }
    
    public static UnitDouble maxValue(Unit unit) {
        return new UnitDouble(Double.MAX_VALUE, unit);
    }
    
    public static UnitDouble maxNegValue(Unit unit) {
        return new UnitDouble(-Double.MAX_VALUE, unit);
    }
    
    public boolean isInfinite() {
        return Double.isInfinite(d_value);
    }
    
    public boolean isCompatible(Unit u) {
        return areCompatible(d_unit, u);
    }
    
    public double getValue(Unit to) throws ConversionException {
        return get(to);
    }
    
    /**
     * Returns the stored number unconverted only when both units are the same instance; otherwise
     * checks compatibility before converting, e.g. 2 km read in metres gives 2000.
     */
    public double get(Unit to) throws ConversionException {
        if (d_unit == to)
            return d_value;
        if (!areCompatible(d_unit, to))
            throw formatError(d_unit, to);
        return d_unit.getConverterTo(to).convert(d_value);
    }
    
    public double getValueNoUnit() {
        return d_value;
    }
    
    public double getRawValue() {
        return getValueNoUnit();
    }
    
    public Unit getUnit() {
        return d_unit;
    }
    
    /**
     * Unlike get, skips conversion when the units are equal by equals rather than by identity.
     */
    public static double convert(double val, Unit from, Unit to) 
      throws ConversionException {
        if (from.equals(to))
            return val;
        if (areCompatible(from, to))
            return from.getConverterTo(to).convert(val);
        throw formatError(from, to);
    }
    
    /**
     * Absolute difference. With identical units, or one null unit, the numbers are subtracted
     * without conversion and the non-null unit labels the result; otherwise other is converted
     * into this unit, so 1 m against 30 cm gives 0.7 m. A null other, possible only with
     * assertions off, is replaced by this, giving zero.
     */
    public UnitDouble diff(final UnitDouble other) {
        assert(other != null);
        final UnitDouble nnOther = Objects.requireNonNullElse(other, this);
        
        return this.d_unit == nnOther.d_unit ?
            new UnitDouble(Math.abs(d_value - nnOther.d_value), d_unit) :
            d_unit == null && nnOther.d_unit != null ?
                new UnitDouble(
                    Math.abs(d_value - nnOther.d_value),
                    nnOther.d_unit
                ) :
                d_unit != null && nnOther.d_unit == null ?
                    new UnitDouble(Math.abs(d_value - nnOther.d_value), d_unit) :
                    d_unit == null && nnOther.d_unit == null ?
                        new UnitDouble(Math.abs(d_value - nnOther.d_value), null) :
                        new UnitDouble(Math.abs(
                            d_value - nnOther.getUnit().getConverterTo(d_unit).convert(
                                nnOther.d_value)), d_unit);
    }
    
    public UnitDouble add(final UnitDouble other) throws ConversionException {
        assert(other != null);
        // With assertions off a null other counts as zero in this unit, leaving the value
        // unchanged.
        final UnitDouble nnOther = Objects.requireNonNullElseGet(
            other, 
            () -> new UnitDouble(0, d_unit));
        
        return add(nnOther.d_value, nnOther.d_unit);
    }
    
    /**
     * The result stays in this value's unit; the incoming number is converted into it, e.g. 1 m
     * plus 50 cm adds 0.5 to give 1.5 m.
     */
    protected UnitDouble add(final double value, final Unit unit) throws ConversionException {
        final double sum;
        if (d_unit == unit) {
            sum = d_value + value;
        } else {
            if (!areCompatible(d_unit, unit))
                throw formatError(d_unit, unit);
            sum = d_value + unit.getConverterTo(d_unit).convert(value);
        }
        return new UnitDouble(sum, d_unit);
    }
    
    public UnitDouble sub(final UnitDouble other) throws ConversionException {
        assert(other != null);
        final UnitDouble nnOther = Objects.requireNonNullElseGet(
            other, 
            () -> new UnitDouble(0, d_unit));

        // Adds the negated number, still in other's unit, so conversion into this unit happens
        // inside add.
        return this.add(-nnOther.d_value, nnOther.d_unit);
    }
    
    public UnitDouble multiply(final UnitDouble other) {
        assert(other != null);
        final UnitDouble nnOther = Objects.requireNonNullElseGet(
            other, 
            () -> new UnitDouble(1, d_unit));

        // Numbers and units are multiplied independently, with no conversion, so 2 m times 3 s has
        // value 6.
        return new UnitDouble(
            this.d_value * nnOther.d_value, 
            this.d_unit.multiply(nnOther.d_unit)
        );
    }

    public UnitDouble divide(final UnitDouble other) {
        assert(other != null);
        final UnitDouble nnOther = Objects.requireNonNullElseGet(
            other, 
            () -> new UnitDouble(1, d_unit));

        return new UnitDouble(
            this.d_value / nnOther.d_value, 
            this.d_unit.divide(nnOther.d_unit)
        );
    }

    public UnitDouble scale(double scalar) {
        return new UnitDouble(
            this.d_value * scalar, 
            this.d_unit
        );
    }
    
    /**
     * Takes the root of both number and unit, so 4 m² becomes 2 m.
     */
    public UnitDouble sqrt() {
        return new UnitDouble(
            Math.sqrt(d_value), 
            d_unit.root(2)
        );
    }
    
    public UnitDouble power(int exp) {
        return new UnitDouble(
            Math.pow(d_value, exp), 
            d_unit.pow(exp)
        );
    }
    
    public UnitDouble root(int root) {
        return new UnitDouble(
            Math.pow(d_value, 1.0 / root), 
            d_unit.root(root)
        );
    }
    
    public UnitDouble abs() {
        return new UnitDouble(
            Math.abs(d_value), 
            d_unit
        );
    }
    
    public UnitDouble negate() {
        return new UnitDouble(
            -d_value, 
            d_unit
        );
    }
    
    /**
     * Compares in a's unit by converting b into it; a tie returns b, so min(1 m, 100 cm) gives the
     * 100 cm instance, never a converted copy.
     */
    public static UnitDouble min(UnitDouble a, UnitDouble b) throws ConversionException {
        Objects.requireNonNull(a);
        Objects.requireNonNull(b);
        
        Unit aUnit = a.getUnit();
        Unit bUnit = b.getUnit();
        
        if (aUnit == bUnit)
            return a.getValue(aUnit) < b.getValue(bUnit) ? a : b;
        if (!areCompatible(aUnit, bUnit))
            throw formatError(aUnit, bUnit);
        return a.getValue(aUnit) < bUnit.getConverterTo(aUnit).convert(b.getValue(bUnit)) ? a : b;
    }

    /**
     * Same shape as min: b is converted into a's unit and a tie returns b.
     */
    public static UnitDouble max(UnitDouble a, UnitDouble b) throws ConversionException {
        Objects.requireNonNull(a);
        Objects.requireNonNull(b);
        
        Unit aUnit = a.getUnit();
        Unit bUnit = b.getUnit();
        
        if (aUnit == bUnit)
            return a.getValue(aUnit) > b.getValue(bUnit) ? a : b;
        if (!areCompatible(aUnit, bUnit))
            throw formatError(aUnit, bUnit);
        return a.getValue(aUnit) > bUnit.getConverterTo(aUnit).convert(b.getValue(bUnit)) ? a : b;
    }

    /**
     * Both sides are converted into the system unit of this value's unit before comparing, so 1 km
     * and 1000 m give 0; incompatible units throw instead of returning an ordering.
     */
    @Override
    public int compareTo(final UnitDouble other) throws ConversionException {
        final UnitDouble nnOther = Objects.requireNonNull(other);
        
        if (d_unit == nnOther.d_unit)
            return Double.compare(d_value, nnOther.d_value);
        if (areCompatible(d_unit, nnOther.d_unit))
            return Double.compare(
                d_unit.getConverterTo(d_unit.getSystemUnit()).convert(d_value),
                nnOther.d_unit.getConverterTo(d_unit.getSystemUnit()).convert(nnOther.d_value)
            );
        throw formatError(d_unit, nnOther.d_unit);
    }
    
    //< With tolerance
    public int compareTo(final UnitDouble other, double tol) throws ConversionException {
        // Same system-unit conversion as compareTo, with theUtil.compare applying tol to the
        // converted values.
        final Unit otherUnit = other.getUnit();
        if (d_unit == otherUnit)
            return theUtil.compare(d_value, other.d_value, tol);
        if (!areCompatible(d_unit, otherUnit))
            throw formatError(d_unit, otherUnit);
        return theUtil.compare(
            d_unit.getConverterTo(d_unit.getSystemUnit()).convert(d_value),
            otherUnit.getConverterTo(d_unit.getSystemUnit()).convert(other.d_value),
            tol
        );
    }
    
    //< Less than
    public boolean lt(UnitDouble other, double tol) throws ConversionException {
        return compareTo(other, tol) < 0;
    }
    
    //< Less than or equal
    public boolean le(UnitDouble other, double tol) throws ConversionException {
        return compareTo(other, tol) <= 0;
    }
    
    //< Greater than
    public boolean gt(UnitDouble other, double tol) throws ConversionException {
        return compareTo(other, tol) > 0;
    }
    
    //< Greater than or equal
    public boolean ge(UnitDouble other, double tol) throws ConversionException {
        return compareTo(other, tol) >= 0;
    }
    
    /**
     * Unlike lt, le, gt and ge, eq measures tol in this value's unit through epsilonEquals, so
     * with this in cm a tol of 1 means within 1 cm.
     */
    public boolean eq(UnitDouble other, double tol) throws ConversionException {
        return epsilonEquals(other, tol);
    }
    
    private static ConversionException formatError(Unit from, Unit to) {
        return new ConversionException(
            String.format(
                Intl.intl("Cannot convert from %1$s to %2$s."),
                from, to
            ));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        final UnitDouble ud;
        if (!(obj instanceof UnitDouble)) {
            return false;
        } else {
            ud = (UnitDouble)obj;
        }
        // Requires compatible units and a zero compareTo, so 1 m equals 100 cm, matching compareTo
        // and hashCode.
        return areCompatible(d_unit, ud.d_unit) && this.compareTo(ud) == 0;
    }

    @Override
    public int hashCode() {
        return hashCode(d_value, d_unit);
    }
    
    /**
     * Hashes the value converted to its system unit so that values equal under equals, such as 1 m
     * and 100 cm, feed the same number to theUtil.hashCode.
     */
    public static int hashCode(double val, Unit unit) {
        return theUtil.hashCode(unit.getConverterTo(unit.getSystemUnit()).convert(val));
    }
    
    /**
     * Relative test: after converting other into this unit, the gap must be at most |min(us,
     * them)| / 1e6; for 1000 against 1000.0005 the gap 0.0005 is within 0.001, giving true. A
     * nonzero value never equals zero here.
     */
    public boolean tolEquals(final UnitDouble other) {
        if (other == null) {
            return false;
        } else {
            final double us = d_value;
            final double themvalue = other.getValue(other.getUnit());
            final double them = convert(themvalue, other.getUnit(), getUnit());

            final double diff = Math.abs(us - them);

            if (diff == 0.0)
                return true;

            return diff <= Math.abs(Math.min(us, them) / 1e6);
        }
    }
    
    /**
     * Absolute test in this value's unit; other is converted into it, and a null other returns
     * false instead of throwing.
     */
    public boolean epsilonEquals(UnitDouble other, double eps) {
        if (other == null) {
            return false;
        } else {
            final double themvalue = other.getValue(other.getUnit());
            final double them = convert(themvalue, other.getUnit(), getUnit());

            final double diff = Math.abs(d_value - them);

            return diff <= eps;
        }
    }
    
    public String format(final NumberFormat format) {
        return format.format(d_value) + " " + d_unit;
    }
    
    @Override
    public String toString() {
        return d_value + " " + d_unit;
    }
    
    /**
     * Needs both jscience's compatibility check and a successful converter lookup; a failed lookup
     * yields false instead of propagating.
     */
    public static boolean areCompatible(Unit a, Unit b) {
        if (!a.isCompatible(b))
            return false;
        
        try {
            a.getConverterTo(b);
        } catch (ConversionException ex) {
            return false;
        }
        
        return true;
    }
}
