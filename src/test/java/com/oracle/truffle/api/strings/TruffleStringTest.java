/*
 * Evaluates one JavaScript expression that covers searching, slicing, comparing, code points,
 * number parsing, hashing and case mapping on a string with accented letters and an astral emoji.
 * The test compares the joined result, then checks that a set of TruffleString node classes of our
 * build took part.
 */
package com.oracle.truffle.api.strings;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;


import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;
import org.junit.jupiter.api.Test;

/**
 * The string operations that JavaScript strings are made of, run by the TruffleString nodes of our
 * build.
 */
class TruffleStringTest {

    @Test
    void javaScriptStringOperations() throws Exception {
        // A plain JavaScript context is enough, since no host objects are shared.
        try (Context context = Context.create("js")) {
            Value r = context.eval("js", "const s = 'na\u00efve caf\u00e9 \\u{1F600} na\u00efve';" +
                            "[s.indexOf('caf'), s.lastIndexOf('na\u00efve'), s.indexOf('x'), s.substring(6, 10), s.slice(-5), 'abc' < 'abd', 'b'.localeCompare('a')," +
                            " s.codePointAt(11), String.fromCodePoint(0x1F600, 97).length, [...'a\\u{1F600}b'].length, [...s].reverse()[2]," +
                            " parseInt('-123x'), parseFloat('2.5e3'), Number('0x1f'), Number(' 42 '), 'ab'.repeat(3) + 7 + 'c'," +
                            " new Map([['caf\u00e9', 1]]).get('caf' + '\u00e9'), new Set(['x', 'x' + '']).size, s.includes('\\u{1F600}'), s.toUpperCase().indexOf('CAF\u00c9')," +
                            " encodeURIComponent('\u00e9'), String.fromCharCode(0xD83D, 0xDE00) === '\\u{1F600}', JSON.stringify({k: 'v\u00e9'})].join('|')");
            // Traced on s: "naïve " is six units, so indexOf('caf') is 6. The emoji sits at units
            // 11 and 12, so codePointAt(11) is 128512 and the second "naïve" starts at 14.
            // fromCodePoint(0x1F600, 97) is a surrogate pair plus "a", giving length 3.
            assertEquals("6|14|-1|caf\u00e9|na\u00efve|true|1|128512|3|3|\u00ef|-123|2500|31|42|ababab7c|1|1|true|6|%C3%A9|true|{\"k\":\"v\u00e9\"}", r.asString());
            assertEquals("caf\u00e9 \uD83D\uDE00", context.eval("js", "'caf\u00e9 \\u{1F600}'").asString());
        }
        for (String c : new String[]{"TruffleStringFactory$ByteIndexOfStringNodeGen", "TStringInternalNodesFactory$LastIndexOfStringRawNodeGen$Inlined",
                        "TStringInternalNodesFactory$SubstringNodeGen$Inlined", "TruffleStringFactory$EqualNodeGen", "TStringInternalNodesFactory$CodePointAtRawNodeGen$Inlined",
                        "TruffleStringFactory$FromCodePointNodeGen", "TStringInternalNodesFactory$ParseDoubleNodeGen$Inlined", "TruffleStringFactory$FromLongNodeGen",
                        "TStringOpsNodesFactory$CalculateHashCodeNodeGen$Uncached"}) {
            // Every name is a nested class in com.oracle.truffle.api.strings, so only the suffix
            // is listed above.
            assertRanFromOurBuild("com.oracle.truffle.api.strings." + c);
        }
    }
}
