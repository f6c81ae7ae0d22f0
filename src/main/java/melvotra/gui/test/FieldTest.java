/*
 * Shows a dialog of formatted fields that differ in whether null is allowed, whether focus leaves
 * on an error, and which range filter applies. Changes to the first two integer fields are printed
 * as they happen. Every field's value is printed when the dialog closes with OK.
 */
package melvotra.gui.test;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.function.Predicate;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.format.IntFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFormattedFld;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

public class FieldTest {
	
	public static void main(String[] args) {
	  final guiDialog dlg = new guiDialog(null, "guiFormattedFld test", guiDialog.OK | guiDialog.CANCEL);
		GridBagHelper gbc = new GridBagHelper(dlg.getDialogPane());
		
		// The three arguments line up with the header columns [nullAllowed, yieldOnError, filter]
		// shown in each row label.
		final guiFormattedFld<Integer> iFld1 = newIntFld(false, true, null);
		// iFld1 and iFld2 differ in setCommitOnValidEdit, so their listeners show when each one
		// reports a new value.
		iFld1.setCommitOnValidEdit(false);
		final guiFormattedFld<Integer> iFld2 = newIntFld(false, false, null);
		iFld2.setCommitOnValidEdit(true);
		final guiFormattedFld<Integer> iFld3 = newIntFld(true, true, null);
		// The booleans pick an inclusive lower bound and an exclusive upper bound, which the row
		// label writes as 3 <= x < 9.
		final guiFormattedFld<Integer> iFld4 = newIntFld(false, false, IntVR.between(3, 9, true, false));
		final ValueField<UnitDouble> udFld1 = ValueFields.udFld(DoubleVR.above(0., false), SI.METER);
		final guiFormattedFld<UnitDouble> udFld2;
		{
			final UnitDoubleFormat format = new UnitDoubleFormat(new ConstantUnitSrc(SI.METER), false);
			// Registers the texts blah and blah2 against 3 metres in this format, which the last
			// row's label lists.
			format.alias(new UnitDouble(3., SI.METER), "blah", "blah2");
			udFld2 = new guiFormattedFld<>(format, null);
		}
			
		iFld1.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent a_e) {
				Object old = a_e.getOldValue(), fresh = a_e.getNewValue();
				// Objects.equals handles a null on either side, so a change to or from null still
				// prints, while an event that carries an unchanged value is ignored.
				if (!Objects.equals(old, fresh))
					System.out.println("iFld1 changed: " + iFld1.getValue());
			}
		});
		iFld2.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent a_e) {
				Object old = a_e.getOldValue(), fresh = a_e.getNewValue();
				if (!Objects.equals(old, fresh))
					System.out.println("iFld2 changed: " + iFld2.getValue() + " " + a_e.getOldValue() + " " + a_e.getNewValue());
			}
		});
		
		// Starts the field at -1 feet, a negative value in a different unit from the field's
		// metres, against a filter that accepts only values above 0.
		udFld1.setValue(new UnitDouble(-1., NonSI.FOOT));
		
		// A header row explaining the bracketed columns in the labels below.
		gbc.addRow("[nullAllowed, yieldOnError, filter]", 0);
		gbc.addRow("Int1 [f,t,null]:", iFld1);
		gbc.addRow("Int2 [f,f,null]:", iFld2);
		gbc.addRow("Int3 [t,t,null]:", iFld3);
		gbc.addRow("Int4 [f,f,3 <= x < 9]:", iFld4);
		gbc.addRow("UD1  [f,f,x > 0]:", udFld1);
		gbc.addRow("UD2  [f,f,blah,blah2]:", udFld2);
		gbc.finalizeRows();
		
		// Values are printed only when OK closes the dialog. Cancel prints nothing.
		if (dlg.doModal() == guiDialog.OK) {
			System.out.println(iFld1.getValue());
			System.out.println(iFld2.getValue());
			System.out.println(iFld3.getValue());
			System.out.println(iFld4.getValue());
			System.out.println(udFld1.getValue());
			System.out.println(udFld2.getValue());
		}
	}

	/**
	 * Wraps an IntFormat in a Formatter together with the filter and the null flag. Three of the
	 * fields pass a null filter.
	 */
	private static guiFormattedFld<Integer> newIntFld(boolean allowNull, boolean yieldOnError, Predicate<Integer> filter) {
		final guiFormattedFld<Integer> iFld1 = new guiFormattedFld<>(
				new guiFormattedFld.Formatter<>(new IntFormat(), filter, allowNull),
				null
		);
		iFld1.setYieldFocusOnError(yieldOnError);
		return iFld1;
	}
	
}
