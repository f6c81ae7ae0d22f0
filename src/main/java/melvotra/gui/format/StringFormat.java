/*
 * Passes strings through unchanged, so only aliases and AFormat's trimming alter values.
 */
package melvotra.gui.format;

import java.text.ParseException;

public class StringFormat extends AFormat<String> {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String parse(String str) throws ParseException {
		return str;
	}

	@Override
	protected String toString(String value) {
		return value;
	}
}
