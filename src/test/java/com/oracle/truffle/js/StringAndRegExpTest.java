/*
 * Checks RegExp replace and split and several String.prototype methods in one shared context. Each
 * test compares the joined result and then asserts that the named generated nodes, including
 * nested helper nodes, were loaded from the build output and initialized.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StringAndRegExpTest {
    static final String REGEXP = "com.oracle.truffle.js.builtins.RegExpPrototypeBuiltinsFactory$";
    static final String STRING = "com.oracle.truffle.js.builtins.StringPrototypeBuiltinsFactory$";
    static Context js;

    @BeforeAll
    static void open() {
        js = EngineTestSupport.contextBuilder().build();
    }

    @AfterAll
    static void close() {
        js.close();
    }

    /** The engine replaces and splits by the spec's steps at first, and after about a thousand calls of one regex by its internal nodes. */
    @Test
    void regExpReplaceAndSplit() throws Exception {
        // The loop repeats one replace and one split 2000 times so that both ways of running them
        // are used. Its Set keeps one entry only if every call gave the same text. /x/i with limit
        // 2 splits aXbXc case-insensitively into a and b.
        assertEquals("axcaxc|a[b]c|aBc|a+b+c|a+b|axcaxc a+b+c", js.eval("js",
                        "['abcabc'.replace(/b/g, 'x'), 'abc'.replace(/(b)/, '[$1]'), 'abc'.replace(/b/, m => m.toUpperCase())," +
                                        " 'a-b-c'.split(/-/).join('+'), 'aXbXc'.split(/x/i, 2).join('+'), (() => { var seen = new Set();" +
                                        " for (var i = 0; i < 2000; i++) seen.add('abcabc'.replace(/b/g, 'x') + ' ' + 'a-b-c'.split(/-/).join('+')); return [...seen].join(); })()].join('|')").asString());
        // The spec-step variants and the internal variants are both listed, so the check fails
        // unless the loop reaches both.
        assertRanFromOurBuild(REGEXP + "JSRegExpReplaceNodeGen", REGEXP + "JSRegExpReplaceNodeGen$ReplaceInternalNodeGen",
                        REGEXP + "JSRegExpReplaceNodeGen$ReplaceAccordingToSpecNodeGen", REGEXP + "JSRegExpSplitNodeGen$SplitInternalNodeGen",
                        REGEXP + "JSRegExpSplitNodeGen$SplitAccordingToSpecNodeGen",
                        "com.oracle.truffle.js.runtime.util.TRegexUtilFactory$InvokeGetGroupBoundariesMethodNodeGen");
    }

    @Test
    void stringMethods() throws Exception {
        // includes finds b, and replaceAll turns every a into b, giving bbb.
        assertEquals("true|bbb|abc|ABC", js.eval("js",
                        "['abc'.includes('b'), 'aaa'.replaceAll('a', 'b'), 'ABC'.toLowerCase(), 'abc'.toUpperCase()].join('|')").asString());
        assertRanFromOurBuild(STRING + "JSStringIncludesNodeGen", STRING + "JSStringReplaceAllNodeGen", STRING + "JSStringToLowerCaseNodeGen",
                        STRING + "JSStringToUpperCaseNodeGen");
    }
}
