/*
 * Runs a JavaScript snippet that uses the d, g and y regex flags and named-group indices, checks
 * the joined result, then passes assertRanFromOurBuild the generated interop export classes of the
 * regex object and its flags and the accessor nodes the snippet reads through.
 */
package com.oracle.truffle.regex;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.Test;

import com.oracle.truffle.js.EngineTestSupport;

class RegexInteropTest {

    /** JavaScript reads the flags and group boundaries of TRegex's compiled regex objects through interop. */
    @Test
    void regexObjectsThroughInterop() throws Exception {
        try (Context js = EngineTestSupport.contextBuilder().build()) {
            // The three parts are joined with '|': re.flags gives "dg", /x/y.sticky gives true,
            // and the d-flagged exec on 'ab12' matches "12" from index 2 to 4, so group y's pair
            // joins to "2,4".
            assertEquals("dg|true|2,4", js.eval("js", "var re = /(?<y>\\d+)/dg; re.exec('ab12'); [re.flags, /x/y.sticky, /(?<y>\\d+)/d.exec('ab12').indices.groups.y.join()].join('|')").asString());
        }
        assertRanFromOurBuild("com.oracle.truffle.regex.AbstractRegexObjectGen$InteropLibraryExports$Cached", "com.oracle.truffle.regex.RegexFlagsGen$InteropLibraryExports$Cached",
                        "com.oracle.truffle.js.runtime.util.TRegexUtilFactory$TRegexCompiledRegexSingleFlagAccessorNodeGen",
                        "com.oracle.truffle.js.runtime.util.TRegexUtilFactory$InteropReadIntArrayMemberNodeGen");
    }
}
