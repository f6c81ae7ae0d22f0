/*
 * Splits delimited lines with quoting and escaping, recording quoted fields and keeping the quote
 * characters when asked.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSVLineParserTest {

	@Test
	void splitsQuotedAndEscapedFields() {
		// Spaces around a field are trimmed, the empty field between the two commas is dropped,
		// and the quoted comma stays inside its field.
		assertEquals(List.of("a", "b,c", "d"), CSVLineParser.parse("a, \"b,c\" ,,d", ",", "\""));

		BitSet quoted = new BitSet();
		// With ALLOW_EMPTY the empty fields are kept. The escaped semicolon becomes part of ";w",
		// and quoted marks fields 1 and 4, the two quoted ones.
		List<String> fields = CSVLineParser.parse("x;'y;z';;\\;w; ''", ";", "", "'", quoted, '\\', CSVLineParser.ALLOW_EMPTY);
		assertEquals(List.of("x", "y;z", "", ";w", ""), fields);
		assertEquals("{1, 4}", quoted.toString());

		assertEquals(List.of("[1,2]", "3"),
				CSVLineParser.parse("[1,2],3", ",", "", "[]", null, null, CSVLineParser.KEEP_QUOTE));
	}
}
