/*
 * Formats and parses Double values through the shared Global number routines, and inherits alias
 * lookup and trimming from AFormat.
 */
package melvotra.gui.format;

import java.text.ParseException;

import melvotra.util.Global;

public class DoubleFormat extends AFormat<Double> {
	
	private static final long serialVersionUID = -6619679322039129457L;
	
	@Override
	protected Double parse(String str) throws ParseException {
		return Global.parseDouble(str);
	}

	@Override
	protected String toString(Double value) {
		return Global.format(value.doubleValue());
	}
}
