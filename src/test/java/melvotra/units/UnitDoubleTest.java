package melvotra.units;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Locale;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.util.Global;

class UnitDoubleTest {

	@Test
	void parsesAndFormatsValuesWithUnits() throws Exception {
		UnitDouble miles = Global.parseUnitDouble("123.6mi", SI.METER, Locale.US);
		assertEquals("mi", miles.getUnit().toString());
		assertEquals(123.6 * 1609.344, miles.getValue(SI.METER), 1e-6);

		Unit celsius = Unit.valueOf("°C");
		UnitDouble fahrenheit = Global.parseUnitDouble("12 F", celsius, Locale.US);
		assertEquals(-100.0 / 9, fahrenheit.getValue(celsius), 1e-9, "F taken as °F, not farad");

		assertEquals(7.0, Global.parseUnitDouble("7", SI.METER, Locale.US).getValue(SI.METER), "no unit: base unit");
		assertEquals("2.5 ft", Global.format(new UnitDouble(2.5, NonSI.FOOT)));
		assertEquals("1.0 m", Global.format(new UnitDouble(100, SI.MILLI(SI.METER)).multiply(new UnitDouble(10, Unit.ONE)), SI.METER));

		ParseException incompatible = assertThrows(ParseException.class, () -> Global.parseUnitDouble("5 s", SI.METER, Locale.US));
		assertTrue(incompatible.getMessage().contains("incompatible"), incompatible.getMessage());
		ParseException unknown = assertThrows(ParseException.class, () -> Global.parseUnitDouble("5 qq", SI.METER, Locale.US));
		assertTrue(unknown.getMessage().startsWith("Unrecognized unit"), unknown.getMessage());
	}
}
