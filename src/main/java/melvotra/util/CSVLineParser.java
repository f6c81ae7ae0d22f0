/*
 * Splits one line of text into trimmed tokens on any delimiter character, honouring quote pairs,
 * an optional escape character and a set of characters to drop. Each overload fills in defaults
 * and ends in the eight-argument parse, which scans the string once and hands each finished token
 * to addTok. addTok trims spaces, decides whether the token is kept, and records in the optional
 * BitSet which list positions came from quoted text. The option bits can be combined, for example
 * KEEP_ALL | ALLOW_EMPTY.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class CSVLineParser {
	
	public static final int KEEP_QUOTE = 1;
	public static final int KEEP_ESCAPE = 2;
	public static final int KEEP_ALL = KEEP_QUOTE | KEEP_ESCAPE;

	public static final int ALLOW_EMPTY = 4;
	
	public static List<String> parse(String s, String delim, String dontinclude) {
		return parse(new ArrayList<String>(),s,delim,dontinclude);
	}
	
	public static List<String> parse(List<String> list, String s, String delim, String dontinclude) {
		return parse(list,s,delim, dontinclude,null);
	}
	
	public static List<String> parse(String s, String delim, String dontinclude, BitSet isQuoted) {
		return parse(new ArrayList<String>(),s,delim,dontinclude, isQuoted);
	}
	
	public static List<String> parse(String s, String delim, String dontinclude, String quotes, BitSet isQuoted, Character escape, int bitOpts) {
		return parse(new ArrayList<String>(),s,delim,dontinclude, quotes, isQuoted, escape, bitOpts);
	}
	
	public static List<String> parse(List<String> list, String s, String delim, String dontinclude, BitSet isQuoted) {
		return parse(list,s,delim,dontinclude,isQuoted,null,0);
	}
	
	public static List<String> parse(List<String> list, String s, String delim, String dontinclude, BitSet isQuoted, Character escape, int opts) {
		return parse(list,s,delim,"", dontinclude, isQuoted, escape,opts);
	}
	
	/**
	 * Worked example: s = a, "b,c" , with delimiter comma and quotes a double quote. "a" is added
	 * at the first comma, and the comma inside the quotes is kept. The second comma ends " b,c ",
	 * which is trimmed to "b,c" and sets bit 1 of isQuoted. The empty tail after it is dropped, so
	 * the result is [a, b,c].
	 */
	public static List<String> parse(List<String> list, String s, String delim, String dontinclude, String quotes, BitSet isQuoted, Character escape, int opts) {
		if (s == null) return list;
		
		BitOptions opt = new BitOptions(opts);
		boolean keepquote = opt.get(KEEP_QUOTE);
		boolean keepescape = opt.get(KEEP_ESCAPE);
		boolean allowEmpty = opt.get(ALLOW_EMPTY);
		
		// A single quote character both opens and closes a quote; otherwise characters come in
		// open/close pairs such as "()". An empty string disables quoting, since indexOf never
		// matches.
		assert quotes.length() == 1 || quotes.length() % 2 == 0;
		
		StringBuilder tok = new StringBuilder();
		boolean inquote = false;
		boolean wasquoted = false;
		char closequot = 0;
		for (int i=0; i<s.length(); ++i) {
			char ch = s.charAt(i);
			// The escape test comes first, so an escape works even inside quotes and can protect a
			// delimiter or quote. An escape as the very last character is dropped and the loop
			// ends.
			if (escape != null && ch == escape.charValue()) {
				++i;
				if (i >= s.length()) {
					break;
				} else {
					ch = s.charAt(i);
					if (keepescape) {
						tok.append(escape.charValue());
					}
					tok.append(ch);
					continue;
				}
			} else if (delim.indexOf(ch) != -1) {
				if (!inquote) {
					addTok(list, tok, wasquoted, allowEmpty, isQuoted);
					wasquoted = false;
					tok.delete(0, tok.length());
					continue;
				} // else just add the character
			} else if (dontinclude.indexOf(ch) != -1) {
				if (inquote) {
					tok.append(ch);
				}
				continue;
			} else {
				int pos = quotes.indexOf(ch);
				if (pos != -1) {
					// Only an even position in a pair list, or the lone quote character, can open
					// a quote. For quotes "()", '(' opens and sets closequot to ')'.
					if (!inquote && (quotes.length() == 1 || pos % 2 == 0)) {
						inquote = true;
						if (quotes.length() == 1) {
							closequot = ch;
						} else {
							closequot = quotes.charAt(pos+1);
						}
						wasquoted = false;
						if (keepquote) {
							tok.append(ch);
						}
						continue;
					} else if (inquote && ch == closequot) {
						inquote = false;
						wasquoted = true;
						if (keepquote) {
							tok.append(ch);
						}
						continue;
					} // else just add the character
				}
				// else just add the character
			}
			tok.append(ch);
		}
		// The text after the last delimiter is flushed here, so a line with no delimiter yields at
		// most one token.
		addTok(list,tok, wasquoted, allowEmpty, isQuoted);
		return list;
	}
	
	/**
	 * Only spaces are trimmed, not tabs. A token is kept if it is non-empty after trimming, came
	 * from quotes (so "" gives an empty string) or ALLOW_EMPTY is set.
	 */
	private static void addTok(List<String> list, StringBuilder tok, boolean wasquoted, boolean allowEmpty, BitSet isquoted) {
		int start = 0, end = tok.length();
		while (start < end && tok.charAt(start) == ' ') ++start;
		while (end > start && tok.charAt(end-1) == ' ') --end;
		
		if (end-start > 0 || wasquoted || allowEmpty) {
			String ntok = tok.substring(start,end);
			
			// The bit index is the list size before the add, so the indexes are positions in the
			// whole list, including entries the caller put in beforehand.
			if (wasquoted && isquoted != null) isquoted.set(list.size(), true); 
			list.add(ntok);
		}
	}
	
}
