/*
 * Static factories that build ValueField instances for Double, Integer, Long and UnitDouble
 * values, plus helpers that read or replace the unit source of a unit field. The class-based
 * factories pick a Format through getFormat(Class) and a zero start value through getInitVal, and
 * both throw IllegalArgumentException for any other type. When a predicate or range is given, the
 * format and the filter are wrapped together in a guiFormattedFld.Formatter; otherwise the bare
 * Format is passed straight to the field. Range-based factories start from zero and pass it
 * through the range's clampValue before using it as the initial value.
 */
package melvotra.gui;

import java.text.Format;
import java.util.Collections;
import java.util.function.Predicate;

import org.jscience.physics.units.Unit;

import melvotra.gui.format.DoubleFormat;
import melvotra.gui.format.IValueFormat;
import melvotra.gui.format.IntFormat;
import melvotra.gui.format.LongFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**
 * Convenience methods for constructing formatted value fields.
 */
public class ValueFields {
    /**
     * Construct a field of the given type, with default range and style.
     * 
     * @param type
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> ValueField<T> fld(Class<T> type) throws IllegalArgumentException {
        // getFormat runs before getInitVal, so an unsupported class such as String fails there
        // first; both throw an IllegalArgumentException with no message.
        return new ValueField<>(getFormat(type), getInitVal(type));
    }
    
    /**
     * Construct a field of the type of the given value, with default range and style.
     * 
     * @param value
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> ValueField<T> fld(T value) throws NullPointerException, IllegalArgumentException {
        // The runtime class of the value picks the format, so a null value throws
        // NullPointerException here.
        Class<T> type = (Class<T>)value.getClass();
        return new ValueField<>(getFormat(type), value);
    }
    
    /**
     * Construct a field of the given type.
     * 
     * @param type
     * @return
     */
    public static <T> ValueField<T> fld(T val, Predicate<T> filter, Class<T> type) throws IllegalArgumentException {
        // The Formatter is built from raw types, so the compiler does not check that the filter's
        // type matches the format's.
        return new ValueField<>(new guiFormattedFld.Formatter(getFormat(type), filter), val);
    }
    public static <T> ValueField<T> fld(ValueRange<T> filter, Class<T> type) throws IllegalArgumentException {
        T val = getInitVal(type);
        // For Integer.class the start value is Integer 0, which is passed through
        // filter.clampValue before it becomes the field's value.
        return new ValueField<>(new guiFormattedFld.Formatter(getFormat(type), filter), filter.clampValue(val));
    }
    @SuppressWarnings("unchecked")
    public static <T> ValueField<T> fld(T val, Predicate<T> filter) throws NullPointerException, IllegalArgumentException {
        Class<T> type = (Class<T>)val.getClass();
        return new ValueField<>(new guiFormattedFld.Formatter(getFormat(type), filter), val);
    }
    /**
     * Return the format of the given field.
     * 
     * @param fld
     * @return this can be null, if the field is generic and doesn't have a format.
     */
    public static <T> IValueFormat<T> getFormat(ValueField<T> fld) {
        // Returns null whenever getValueFormat finds that the field's Format does not implement
        // IValueFormat.
        return fld.getValueFormat().orElse(null);
    }
    /**
     * The checks use isAssignableFrom, while getInitVal uses equals; for these final wrapper
     * classes both accept only the exact class, so primitive class literals like int.class are
     * rejected by both.
     */
    protected static <T> Format getFormat(Class<T> type) throws IllegalArgumentException {
        if (Double.class.isAssignableFrom(type))
            return new DoubleFormat();
        if (Integer.class.isAssignableFrom(type))
            return new IntFormat();
        if (Long.class.isAssignableFrom(type))
            return new LongFormat();
        throw new IllegalArgumentException();
    }
    @SuppressWarnings("unchecked")
    protected static <T> T getInitVal(Class<T> type) throws IllegalArgumentException {
        if (type.equals(Long.class))
            return (T)(Long)0L;
        if (type.equals(Double.class))
            return (T)(Double)0.;
        if (type.equals(Integer.class))
            return (T)(Integer)0;
        throw new IllegalArgumentException();
    }
    public static ValueField<Double> doubleFld() { return doubleFld(0.); }
    public static ValueField<Double> doubleFld(Double currentVal) { return new ValueField<Double>(new DoubleFormat(), currentVal); }
    /**
     * The zero start value is clamped by the range itself, and the same range then acts as the
     * edit filter.
     */
    public static ValueField<Double> doubleFld(DoubleVR filter) { return doubleFld(filter.clampValue(0.), filter); }
    public static ValueField<Double> doubleFld(Double currentVal, Predicate<Double> filter) { return new ValueField<Double>(new guiFormattedFld.Formatter(new DoubleFormat(), filter), currentVal); }
    
    public static ValueField<Integer> intFld() { return intFld(0); }
    public static ValueField<Integer> intFld(Integer currentVal) { return new ValueField<Integer>(new IntFormat(), currentVal); }
    public static ValueField<Integer> intFld(IntVR filter) { return intFld(filter.clampValue(0), filter); }
    public static ValueField<Integer> intFld(Integer currentVal, Predicate<Integer> filter) { return new ValueField<Integer>(new guiFormattedFld.Formatter(new IntFormat(), filter), currentVal); }
    
    public static ValueField<UnitDouble> udFld(IUnitSrc unitSrc) {
        // The start value is 0 in whatever unit the source reports at the moment the field is
        // built.
        return udFld(new UnitDouble(0., unitSrc.getUnit()), unitSrc);
    }
    public static ValueField<UnitDouble> udFld(IUnitSrc unitSrc, UnitDoubleVR filter) {
        return udFld(filter.clampValue(new UnitDouble(0., unitSrc.getUnit())), filter, unitSrc);
    }
    public static ValueField<UnitDouble> udFld(double currentVal, Unit unit) {
        return new ValueField<UnitDouble>(new UnitDoubleFormat(new ConstantUnitSrc(unit)), new UnitDouble(currentVal, unit));
    }
    public static ValueField<UnitDouble> udFld(UnitDouble currentVal) {
        return new ValueField<UnitDouble>(new UnitDoubleFormat(new ConstantUnitSrc(currentVal.getUnit())), currentVal);
    }
    public static ValueField<UnitDouble> udFld(UnitDouble currentVal, IUnitSrc unitSrc) {
        return new ValueField<UnitDouble>(new UnitDoubleFormat(unitSrc), currentVal);
    }
    /**
     * @deprecated Use {@link #udFld(DoubleVR, Unit)} instead (follows argument order of the more verbose methods)
     */
    @Deprecated
    public static ValueField<UnitDouble> udFld(Unit unit, melvotra.util.DoubleVR filter) { return udFld(filter, unit); }
    public static ValueField<UnitDouble> udFld(melvotra.util.DoubleVR filter, Unit unit) {
        // Delegates to the overload below with the clamped zero start value; the plain double
        // range is turned into a unit range there.
        return udFld(filter.clampValue(0.), filter, unit);
    }
    public static ValueField<UnitDouble> udFld(double currentVal, melvotra.util.DoubleVR filter, Unit unit) {
        // UnitDoubleVR.from combines the plain double range with the unit, so the filter sees
        // UnitDouble values; the ConstantUnitSrc fixes the display unit to that same unit.
        return new ValueField<UnitDouble>(new guiFormattedFld.Formatter(new UnitDoubleFormat(new ConstantUnitSrc(unit)), UnitDoubleVR.from(filter, unit)), new UnitDouble(currentVal, unit));
    }
    public static ValueField<UnitDouble> udFld(UnitDoubleVR filter, Unit unit) {
        return new ValueField<UnitDouble>(new guiFormattedFld.Formatter(new UnitDoubleFormat(new ConstantUnitSrc(unit)), filter), filter.clampValue(new UnitDouble(0., unit)));
    }
    public static ValueField<UnitDouble> udFld(double currentVal, Unit unit, IUnitSrc unitSrc) {
        return new ValueField<UnitDouble>(new UnitDoubleFormat(unitSrc), new UnitDouble(currentVal, unit));
    }
    public static ValueField<UnitDouble> udFld(double currentVal, melvotra.util.DoubleVR filter, Unit unit, IUnitSrc unitSrc) {
        // Same as the overload above, except that the displayed unit comes from the supplied
        // source, while the start value and the range are still built in the given unit.
        return new ValueField<UnitDouble>(new guiFormattedFld.Formatter(new UnitDoubleFormat(unitSrc), UnitDoubleVR.from(filter, unit)), new UnitDouble(currentVal, unit));
    }
    public static ValueField<UnitDouble> udFld(melvotra.util.DoubleVR filter, Unit unit, IUnitSrc unitSrc) {
        return udFld(filter.clampValue(0.), filter, unit, unitSrc);
    }
    public static ValueField<UnitDouble> udFld(UnitDouble currentVal, Predicate<UnitDouble> filter) {
        return new ValueField<UnitDouble>(new guiFormattedFld.Formatter(new UnitDoubleFormat(new ConstantUnitSrc(currentVal.getUnit())), filter), currentVal);
    }
    public static ValueField<UnitDouble> udFld(UnitDouble currentVal, Predicate<UnitDouble> filter, IUnitSrc unitSrc) {
        return new ValueField<UnitDouble>(new guiFormattedFld.Formatter(new UnitDoubleFormat(unitSrc), filter), currentVal);
    }
    
    public static IUnitSrc getUnitSource(final ValueField<UnitDouble> fld) {
        // Returns null for any field whose format is not a UnitDoubleFormat; setUnitSource uses
        // that null to do nothing.
        if (fld.getFormat() instanceof UnitDoubleFormat)
            return ((UnitDoubleFormat)fld.getFormat()).getUnitType();
        else
            return null;
    }
    /**
     * Change the unit source of the field, keeping its value and, if the units are compatible, its aliases and filter.
     * @param fld
     * @param src
     */
    public static void setUnitSource(final ValueField<UnitDouble> fld, IUnitSrc src) {
        final IUnitSrc cur_src = getUnitSource(fld);
        // Nothing changes if the field has no unit format or if the new source equals the current
        // one.
        if (cur_src != null && !cur_src.equals(src)) {
            final Unit lastUnit = cur_src.getUnit();
            final Unit newUnit = src.getUnit();
            // The value is read before the field is cleared, so it can be restored once the new
            // formatter is in place.
            UnitDouble currentVal = fld.getValue();
            boolean areCompatible = UnitDouble.areCompatible(lastUnit, newUnit);
            // reinterpret in new unit if it cannot be converted
            if (currentVal != null && !areCompatible)
                currentVal = currentVal.reinterpret(newUnit);
            // clear value while the format is replaced
            fld.setValue(null);
            // new format
            final UnitDoubleFormat oldFormat = (UnitDoubleFormat)fld.getFormat();
            // Aliases are carried over only when the old and new units are compatible; otherwise
            // the new format starts with an empty alias map.
            final UnitDoubleFormat newFormat = oldFormat.newFormat(src, areCompatible ? oldFormat.getAliases() : Collections.emptyMap());
            // new formatter
            if (fld.getFormatter() instanceof guiFormattedFld.Formatter) {
                guiFormattedFld.Formatter formatter = (guiFormattedFld.Formatter)fld.getFormatter();
                // With compatible units the old filter is kept; with incompatible units only the
                // new format is used, so the old range no longer constrains the field. If the
                // field's formatter is not a guiFormattedFld.Formatter, this branch is skipped and
                // newFormat is never installed.
                fld.setFormatter(areCompatible ? formatter.newFormatter(newFormat, formatter.getFilter()) : formatter.newFormatter(newFormat));
            }
            // set value
            fld.setValue(currentVal);
        }
    }
}
