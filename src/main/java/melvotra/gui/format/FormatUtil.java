/*
 * Provides the locale decimal separator and the translated length error messages for list parsing.
 */
package melvotra.gui.format;

import java.text.DecimalFormatSymbols;

import melvotra.Intl;

/**
 * Helpers shared by the list formats.
 */
public final class FormatUtil {
	private FormatUtil() {}

	/** The decimal separator of the default locale. */
	public static char getDecimalSeparator() {
		return DecimalFormatSymbols.getInstance().getDecimalSeparator();
	}

	/** The parse error message for a list of the wrong length. */
	public static String formatLengthMessage(int minLen, int maxLen) {
		if (minLen == maxLen) return String.format(Intl.intl("Enter exactly %d values."), minLen);
		// Integer.MAX_VALUE means there is no upper limit. (2, 2) gives the exactly message, (1,
		// MAX_VALUE) gives at least 1, and (1, 3) gives 1 to 3. Each text is translated through
		// Intl.intl before its numbers are filled in.
		if (maxLen == Integer.MAX_VALUE) return String.format(Intl.intl("Enter at least %d values."), minLen);
		return String.format(Intl.intl("Enter %d to %d values."), minLen, maxLen);
	}
}
