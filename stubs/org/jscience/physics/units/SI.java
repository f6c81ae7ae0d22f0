/*
 * Stand-in for JScience 3's org.jscience.physics.units.SI (not served): the SI units and
 * prefixes this project calls, taken from JScience 4's javax.measure.unit.SI.
 */
package org.jscience.physics.units;

public final class SI {
    private SI() {}

    public static final Unit<?> METER = Unit.wrap(javax.measure.unit.SI.METER);
    public static final Unit<?> RADIAN = Unit.wrap(javax.measure.unit.SI.RADIAN);
    public static final Unit<?> SECOND = Unit.wrap(javax.measure.unit.SI.SECOND);
    public static final Unit<?> BIT = Unit.wrap(javax.measure.unit.SI.BIT);

    public static <Q> Unit<Q> NANO(Unit<Q> unit) {
        return Unit.wrap(javax.measure.unit.SI.NANO(unit.d_unit));
    }

    public static <Q> Unit<Q> CENTI(Unit<Q> unit) {
        return Unit.wrap(javax.measure.unit.SI.CENTI(unit.d_unit));
    }

    public static <Q> Unit<Q> MILLI(Unit<Q> unit) {
        return Unit.wrap(javax.measure.unit.SI.MILLI(unit.d_unit));
    }

    public static <Q> Unit<Q> KILO(Unit<Q> unit) {
        return Unit.wrap(javax.measure.unit.SI.KILO(unit.d_unit));
    }

    public static <Q> Unit<Q> MEGA(Unit<Q> unit) {
        return Unit.wrap(javax.measure.unit.SI.MEGA(unit.d_unit));
    }

    public static <Q> Unit<Q> GIGA(Unit<Q> unit) {
        return Unit.wrap(javax.measure.unit.SI.GIGA(unit.d_unit));
    }
}
