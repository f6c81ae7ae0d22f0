/*
 * Checks list formats. DoubleListFormat splits on commas or spaces and enforces a value count.
 * UDListFormat reads lengths, giving bare numbers the source's unit and accepting an explicit unit
 * on any value.
 */
package melvotra.gui.format;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;

/** Lists of numbers and of lengths: separators, units, and the limits on how many values. */
class ListFormatsTest {

	@Test
	void listsParseWithUnitsAndRejectTheWrongCount() throws Exception {
		DoubleListFormat pair = new DoubleListFormat(2, 2);
		assertArrayEquals(new double[] {1.5, -2}, (double[]) pair.parseObject("1.5, -2"), 0);
		assertArrayEquals(new double[] {3, 4}, (double[]) pair.parseObject("3 4"), 0);
		assertEquals("Enter exactly 2 values.", assertThrows(ParseException.class, () -> pair.parseObject("1, 2, 3")).getMessage());
		// Whether or not the format prints ".0" after whole numbers, the text must reduce to "1,
		// 2".
		assertEquals("1, 2", pair.format(new double[] {1, 2}).replace(".0", ""));

		UDListFormat lengths = new UDListFormat(new ConstantUnitSrc(SI.METER), 1, 3);
		// Bare numbers take meters from the unit source, and "2 ft" is 2 × 0.3048 = 0.6096 m.
		UnitDouble[] v = (UnitDouble[]) lengths.parseObject("1, 2 ft, 3");
		assertEquals(3, v.length);
		assertEquals(0.6096, v[1].getValue(SI.METER), 1e-9);
		assertEquals(3, v[2].getValue(SI.METER), 1e-9);
		assertEquals("Enter 1 to 3 values.", assertThrows(ParseException.class, () -> lengths.parseObject("1 2 3 4")).getMessage());
		assertNull(lengths.parseObject(" "), "blank text is no value");
		String text = lengths.format(new UnitDouble[] {new UnitDouble(12, NonSI.INCH)});
		// Formatting 12 in and parsing the text back gives 0.3048 m, within a tolerance that
		// allows for rounding in the text.
		assertEquals(0.3048, ((UnitDouble[]) lengths.parseObject(text))[0].getValue(SI.METER), 1e-4);
	}
}
