/*
 * Stand-in for JScience 3's org.jscience.physics.units.Unit, which no registry serves: only the
 * members this project calls, each handing the work to JScience 4's javax.measure.unit.Unit
 * (org.jscience:jscience 4.3.1), which parses, formats and converts the same units.
 */
package org.jscience.physics.units;

import java.io.Serializable;

import javax.measure.unit.UnitFormat;

public final class Unit<Q> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Unit<?> ONE = wrap(javax.measure.unit.Unit.ONE);

    final javax.measure.unit.Unit<?> d_unit;

    private Unit(javax.measure.unit.Unit<?> unit) {
        d_unit = unit;
    }

    static <Q> Unit<Q> wrap(javax.measure.unit.Unit<?> unit) {
        return new Unit<>(unit);
    }

    /** Parses a unit symbol or product such as "m", "mi", "°F" or "kbit/s"; throws IllegalArgumentException if unknown. */
    public static Unit<?> valueOf(CharSequence symbol) {
        return wrap(javax.measure.unit.Unit.valueOf(symbol));
    }

    public Converter getConverterTo(Unit<?> that) throws ConversionException {
        try {
            return new Converter(d_unit.getConverterTo(that.d_unit));
        } catch (javax.measure.converter.ConversionException e) {
            throw new ConversionException(e.getMessage());
        }
    }

    public boolean isCompatible(Unit<?> that) {
        return d_unit.isCompatible(that.d_unit);
    }

    public Unit<Q> getSystemUnit() {
        return wrap(d_unit.getStandardUnit());
    }

    public Unit<?> multiply(Unit<?> that) {
        return wrap(d_unit.times(that.d_unit));
    }

    /** @return This unit scaled by {@code factor}: 1 of the result is {@code factor} of this. */
    public Unit<Q> multiply(double factor) {
        return wrap(d_unit.times(factor));
    }

    public Unit<?> divide(Unit<?> that) {
        return wrap(d_unit.divide(that.d_unit));
    }

    public Unit<?> pow(int n) {
        return wrap(d_unit.pow(n));
    }

    public Unit<?> root(int n) {
        return wrap(d_unit.root(n));
    }

    /** A new unit of this (system) unit's dimension, told apart by {@code symbol}. */
    public <A> Unit<A> alternate(String symbol) {
        return wrap(d_unit.alternate(symbol));
    }

    /** Attaches a system-wide label, which toString then shows; returns this unit. */
    public Unit<Q> label(String label) {
        UnitFormat.getInstance().label(d_unit, label);
        return this;
    }

    /** Attaches a system-wide alias, which parsing then accepts; returns this unit. */
    public Unit<Q> alias(String alias) {
        UnitFormat.getInstance().alias(d_unit, alias);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Unit && d_unit.equals(((Unit<?>) obj).d_unit);
    }

    @Override
    public int hashCode() {
        return d_unit.hashCode();
    }

    @Override
    public String toString() {
        return d_unit.toString();
    }
}
