/*
 * Parses and formats Integer values with the standard Java conversions, turning number-format
 * failures into a localised ParseException.
 */
package melvotra.gui.format;

import java.text.ParseException;

import melvotra.Intl;

public class IntFormat extends AFormat<Integer> {

	private static final long serialVersionUID = -4545481579150612115L;

	@Override
	protected Integer parse(String str) throws ParseException {
		try{
			return Integer.parseInt(str);
		} catch(NumberFormatException ex){
			// Error offset is always 0, since only the whole trimmed string is parsed.
			throw new ParseException(String.format(Intl.intl("Invalid integer: %s"), str), 0);
		}
	}

	@Override
	protected String toString(Integer value) {
		return value.toString();
	}
}
