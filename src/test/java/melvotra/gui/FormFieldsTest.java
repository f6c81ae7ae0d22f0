/*
 * Types into integer, double, unit and fixed-unit fields placed in one guiPanel. Text is parsed
 * into values, unit suffixes are converted and range errors are caught. The panel's validateData
 * fails if any field holds bad text. Typing sets each field's modified flag, and clearing the flag
 * on the panel clears all of them.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.onEdt;
import static melvotra.gui.GuiDialogTest.type;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.GridLayout;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

/** The form fields of a panel: typing parses into values, ranges are checked, edits flag modified. */
class FormFieldsTest {

	@Test
	void panelFieldsParseValidateAndFlagModified() throws Exception {
		onEdt(() -> {
			guiIntField count = new guiIntField(3, IntVR.between(1, 9, true, true));
			guiDoubleField ratio = new guiDoubleField(0.5);
			guiUnitDoubleField length = new guiUnitDoubleField(SI.METER, DoubleVR.between(0, 10));
			// The field shows 2000 m in kilometres, so its text reads 2.
			guiConstUnitDoubleField km = new guiConstUnitDoubleField(SI.KILO(SI.METER), new UnitDouble(2000, SI.METER));
			ValueField<UnitDouble> mm = ValueFields.udFld(5, DoubleVR.between(0, 100), SI.MILLI(SI.METER));
			guiPanel pnl = new guiPanel(new GridLayout(0, 1));
			for (java.awt.Component c : new java.awt.Component[] {count, ratio, length, km, mm}) pnl.add(c);

			assertEquals(2.0, Double.parseDouble(km.getText()));
			assertFalse(pnl.isModified());
			type(count, "4");
			type(ratio, "1.25");
			// A unit in the text overrides the field's unit: 3 ft is 3 × 0.3048 = 0.9144 m.
			type(length, "3 ft");
			// Bare text is read in the field's kilometres, so 0.5 becomes 500 m.
			type(km, "0.5");
			assertTrue(count.isModified() && ratio.isModified() && length.isModified() && km.isModified());
			assertFalse(mm.isModified());

			assertTrue(pnl.validateData(false, true));
			assertEquals(4, count.getValue());
			assertEquals(1.25, ratio.getValue(), 1e-12);
			assertEquals(0.9144, length.getValue().getValue(SI.METER), 1e-9);
			assertEquals(500, km.getValue().getValue(SI.METER), 1e-9);

			// the unit field shows its value in another display unit on request
			length.setDisplayUnit(NonSI.INCH);
			// 0.9144 m is 36 inches.
			assertEquals(36, length.parse(length.getText()).getValue(NonSI.INCH), 1e-9);

			// out of range, unparsable, and a formatted field's filter
			type(count, "12");
			// 12 is outside 1..9, so the whole panel fails to validate.
			assertFalse(pnl.validateData(false, true));
			type(count, "4");
			// 11 m is over the 10 m top of the range.
			type(length, "11 m");
			assertFalse(pnl.validateData(false, true));
			type(length, "abc");
			assertFalse(length.validateData(false, true));
			type(length, "2");

			// 150 mm is over the 0..100 mm range.
			type(mm, "150");
			assertFalse(mm.validateData(false, true));
			// 0.02 m converts to 20 mm, which is inside the range.
			type(mm, "0.02 m");
			assertTrue(mm.validateData(false, true));
			assertEquals(20, mm.getValue().getValue(SI.MILLI(SI.METER)), 1e-9);
			assertTrue(mm.isModified());

			pnl.setModified(false);
			assertFalse(pnl.isModified());
			return null;
		});
	}
}
