/*
 * Maps the native readers' numeric length-unit codes to units.
 */
package melvotra.cad.in;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * Constants shared with the native CAD readers.
 */
public class ImportConst {

    /**
     * The length unit for each code that CadImporter.getLengthUnit() reports (the CAD drawing
     * unit codes: 1 inch, 2 foot, 3 mile, 4 millimetre, 5 centimetre, 6 metre, 7 kilometre,
     * 10 yard). Other codes, 0 for unitless among them, have no entry.
     */
    public static final Map<Integer, Unit> UNITS_VALUE;
    static {
        // A LinkedHashMap keeps iteration in ascending code order, and the unmodifiable wrapper
        // rejects puts from callers.
        final Map<Integer, Unit> m = new LinkedHashMap<>();
        m.put(1, NonSI.INCH);
        m.put(2, NonSI.FOOT);
        m.put(3, NonSI.MILE);
        m.put(4, SI.MILLI(SI.METER));
        m.put(5, SI.CENTI(SI.METER));
        m.put(6, SI.METER);
        m.put(7, SI.KILO(SI.METER));
        // Codes 8 and 9 are skipped, so looking them up, or any other missing code, returns null.
        m.put(10, NonSI.YARD);
        UNITS_VALUE = Collections.unmodifiableMap(m);
    }
}
