/*
 * Parses and formats Long values with the standard Java conversions, turning number-format
 * failures into a localised ParseException.
 */
package melvotra.gui.format;

import java.text.ParseException;

import melvotra.Intl;

public class LongFormat extends AFormat<Long> {

	private static final long serialVersionUID = -1751716208518206504L;

	@Override
	protected Long parse(String str) throws ParseException {
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException ex) {
			// Error offset is always 0, since only the whole trimmed string is parsed.
			throw new ParseException(String.format(Intl.intl("Invalid integer: %s"), str), 0);
		}
	}

	@Override
	protected String toString(Long value) {
		return value.toString();
	}
}
