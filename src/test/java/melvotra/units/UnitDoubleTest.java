/*
 * Parses and formats quantities with units, compares them across compatible units and rejects
 * incompatible ones. Global.parseUnitDouble falls back to the given unit when no unit is written,
 * and Global.format writes the value in an output unit when one is given. UnitDoubleVR applies a
 * range check to a value taken in another unit.
 */
package melvotra.units;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Locale;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.util.DoubleVR;
import melvotra.util.Global;

class UnitDoubleTest {

	@Test
	void parsesAndFormatsValuesWithUnits() throws Exception {
		UnitDouble miles = Global.parseUnitDouble("123.6mi", SI.METER, Locale.US);
		assertEquals("mi", miles.getUnit().toString());
		// 123.6 miles at 1609.344 m each is 198914.9184 m.
		assertEquals(123.6 * 1609.344, miles.getValue(SI.METER), 1e-6);

		Unit celsius = Unit.valueOf("°C");
		UnitDouble fahrenheit = Global.parseUnitDouble("12 F", celsius, Locale.US);
		// 12 °F is (12 - 32) * 5 / 9 = -100/9 °C, about -11.11.
		assertEquals(-100.0 / 9, fahrenheit.getValue(celsius), 1e-9, "F taken as °F, not farad");

		assertEquals(7.0, Global.parseUnitDouble("7", SI.METER, Locale.US).getValue(SI.METER), "no unit: base unit");
		assertEquals("2.5 ft", Global.format(new UnitDouble(2.5, NonSI.FOOT)));
		// 100 mm times the dimensionless 10 is 1000 mm, written in metres as 1.0 m.
		assertEquals("1.0 m", Global.format(new UnitDouble(100, SI.MILLI(SI.METER)).multiply(new UnitDouble(10, Unit.ONE)), SI.METER));

		ParseException incompatible = assertThrows(ParseException.class, () -> Global.parseUnitDouble("5 s", SI.METER, Locale.US));
		assertTrue(incompatible.getMessage().contains("incompatible"), incompatible.getMessage());
		ParseException unknown = assertThrows(ParseException.class, () -> Global.parseUnitDouble("5 qq", SI.METER, Locale.US));
		assertTrue(unknown.getMessage().startsWith("Unrecognized unit"), unknown.getMessage());
	}

	@Test
	void valuesCompareAcrossCompatibleUnitsOnly() {
		UnitDouble metre = new UnitDouble(1, SI.METER);
		UnitDouble cm100 = new UnitDouble(100, SI.CENTI(SI.METER));
		// Equal values in different units must also have equal hash codes, so the hash cannot
		// depend on the unit in which the value is held.
		assertEquals(metre, cm100);
		assertEquals(metre.hashCode(), cm100.hashCode());
		// One foot is 0.3048 m, which is more than 0.3 m.
		assertTrue(new UnitDouble(1, NonSI.FOOT).compareTo(new UnitDouble(0.3, SI.METER)) > 0);
		assertEquals(1.5, metre.add(new UnitDouble(50, SI.CENTI(SI.METER))).getValue(SI.METER), 1e-12);
		// 100.05 cm is 1.0005 m, within 0.001 m of one metre.
		assertTrue(metre.eq(new UnitDouble(100.05, SI.CENTI(SI.METER)), 0.001), "tolerance in this value's unit");
		// 1.0004 m differs by 0.0004, inside the tolerance, so the values compare as equal.
		assertEquals(0, metre.compareTo(new UnitDouble(1.0004, SI.METER), 0.001));

		UnitDouble second = new UnitDouble(1, SI.SECOND);
		assertNotEquals(metre, second);
		ConversionException e = assertThrows(ConversionException.class, () -> metre.add(second));
		assertEquals("Cannot convert from m to s.", e.getMessage());
		assertThrows(ConversionException.class, () -> UnitDouble.max(metre, second));
		assertEquals("1.0 m", Global.format(metre, SI.SECOND), "an incompatible output unit keeps the value's own");

		UnitDoubleVR rightAngle = UnitDoubleVR.between(0, 90, NonSI.DEGREE_ANGLE, false, true);
		// π/2 rad is 90°, the upper bound, and is accepted; 0 rad, the lower bound, is rejected.
		assertTrue(rightAngle.test(new UnitDouble(Math.PI / 2, SI.RADIAN)));
		assertFalse(rightAngle.test(new UnitDouble(0, SI.RADIAN)));
		// 50 cm is 0.5 m, below the lower limit of 1 m.
		assertFalse(UnitDoubleVR.from(DoubleVR.ge(1), SI.METER).test(new UnitDouble(50, SI.CENTI(SI.METER))));
		// Clamping raises 0.2 m to the limit of 1 m.
		assertEquals(metre, UnitDoubleVR.from(DoubleVR.ge(1), SI.METER).clampValue(new UnitDouble(0.2, SI.METER)));
	}
}
