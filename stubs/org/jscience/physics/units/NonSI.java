/*
 * Stand-in for JScience 3's org.jscience.physics.units.NonSI (not served): the non-SI units this
 * project calls, taken from JScience 4's javax.measure.unit.NonSI.
 */
package org.jscience.physics.units;

public final class NonSI {
    private NonSI() {}

    public static final Unit<?> FOOT = Unit.wrap(javax.measure.unit.NonSI.FOOT);
    public static final Unit<?> YARD = Unit.wrap(javax.measure.unit.NonSI.YARD);
    public static final Unit<?> MILE = Unit.wrap(javax.measure.unit.NonSI.MILE);
    public static final Unit<?> INCH = Unit.wrap(javax.measure.unit.NonSI.INCH);
    public static final Unit<?> PERCENT = Unit.wrap(javax.measure.unit.NonSI.PERCENT);
    public static final Unit<?> DEGREE_ANGLE = Unit.wrap(javax.measure.unit.NonSI.DEGREE_ANGLE);
    public static final Unit<?> BYTE = Unit.wrap(javax.measure.unit.NonSI.BYTE);
    public static final Unit<?> MINUTE = Unit.wrap(javax.measure.unit.NonSI.MINUTE);
}
