/*
 * Parses and formats fixed-range lists of doubles separated by a locale-dependent separator,
 * rejecting lists whose element count lies outside the constructor's bounds.
 */
package melvotra.gui.format;

import java.text.ParseException;
import java.util.StringTokenizer;

import melvotra.util.Global;

public class DoubleListFormat extends AFormat<double[]> {

	private static final long serialVersionUID = -8317451385210680953L;	
	private final int d_minLen;
	private final int d_maxLen;
	
	public DoubleListFormat() {
		this(0, Integer.MAX_VALUE);
	}
	
	public DoubleListFormat(int minLen, int maxLen) {
		d_minLen = minLen;
		d_maxLen = maxLen;
	}

	@Override
	protected double[] parse(String str) throws ParseException {
		// Both the separator and spaces split tokens, so "1, 2" and "1 2" each give two values.
		StringTokenizer toker = new StringTokenizer(str, getCoordSeparator() + " ");
		double[] values = new double[toker.countTokens()];
		for(int i = 0; toker.hasMoreTokens(); ++i){
			String valueStr = toker.nextToken().trim();
			values[i] = Global.parseDouble(valueStr);
		}
		// The length check runs only after every token has parsed, so a bad number is reported
		// before a wrong count.
		if(values.length < d_minLen || values.length > d_maxLen)
			throw new ParseException(FormatUtil.formatLengthMessage(d_minLen, d_maxLen), 0);
		return values;
	}


	@Override
	protected String toString(double[] value) {		
		final char coordSep = getCoordSeparator();
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < value.length; ++i){
			if(i != 0)
				buf.append(coordSep + " ");
			String valStr = Global.format(value[i]);
			buf.append(valStr);
		}
		return buf.toString();
	}
	
	private static char getCoordSeparator() {
		// When the locale uses a comma as its decimal mark, ';' separates values instead, so "1,5;
		// 2" yields 1.5 and 2.
		return FormatUtil.getDecimalSeparator() == ',' ? ';' : ',';
	}
}
