/*
 * Stand-in for JScience 3's org.jscience.physics.units.Converter (not served): converts values
 * between two units through JScience 4's javax.measure.converter.UnitConverter.
 */
package org.jscience.physics.units;

import javax.measure.converter.UnitConverter;

public final class Converter {
    private final UnitConverter d_conv;

    Converter(UnitConverter conv) {
        d_conv = conv;
    }

    public double convert(double x) throws ConversionException {
        return d_conv.convert(x);
    }
}
