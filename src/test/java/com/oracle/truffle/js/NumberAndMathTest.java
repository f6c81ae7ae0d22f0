/*
 * Checks Number.prototype and Math builtins in one shared context. Each test compares the joined
 * results of a snippet and then asserts that the generated node classes, including nested data
 * classes of a node, were loaded from the build output and initialized.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NumberAndMathTest {
    /**
     * The $ separates nested classes in their binary names, which is the form Class.forName
     * expects.
     */
    static final String NUMBER = "com.oracle.truffle.js.builtins.NumberPrototypeBuiltinsFactory$";
    static Context js;

    @BeforeAll
    static void open() {
        js = EngineTestSupport.contextBuilder().build();
    }

    @AfterAll
    static void close() {
        js.close();
    }

    @Test
    void numberPrototypeMethods() throws Exception {
        // The double nearest 1.005 lies slightly below it, so toFixed(2) gives 1.00. 123.456 to
        // four significant digits is 123.5, 12345 with two fraction digits is 1.23e+4, and 255 in
        // base 16 is ff.
        assertEquals("1.00|123.5|1.23e+4|ff|1,234.5|5", js.eval("js",
                        "[(1.005).toFixed(2), (123.456).toPrecision(4), (12345).toExponential(2), (255).toString(16)," +
                                        " (1234.5).toLocaleString('en-US'), new Number(5).valueOf()].join('|')").asString());
        // The Intl variant of toLocaleString is expected here. The test that turns js.intl-402 off
        // reaches JSNumberToLocaleStringNodeGen instead.
        assertRanFromOurBuild(NUMBER + "JSNumberToFixedNodeGen", NUMBER + "JSNumberToPrecisionNodeGen", NUMBER + "JSNumberToExponentialNodeGen",
                        NUMBER + "JSNumberToStringNodeGen", NUMBER + "JSNumberToLocaleStringIntlNodeGen$JavaNumberToLocaleStringData",
                        NUMBER + "JSNumberValueOfNodeGen", NUMBER + "JSNumberValueOfNodeGen$ValueOfPrimitiveData");
    }

    @Test
    void digitsOutOfRangeThrowRangeError() {
        // Each source string is run through eval in a try, so the error name is collected. 101
        // fraction digits, precision 0, negative fraction digits and radix 1 are all outside the
        // allowed ranges.
        assertEquals("RangeError|RangeError|RangeError|RangeError", js.eval("js",
                        "['(1).toFixed(101)', '(1).toPrecision(0)', '(1).toExponential(-1)', '(1).toString(1)']" +
                                        ".map(s => { try { eval(s); return 'none'; } catch (e) { return e.name; } }).join('|')").asString());
    }

    @Test
    void toLocaleStringWithoutIntlUsesTheLibrarysNestedData() throws Exception {
        // Built without contextBuilder, so only JavaScript is loaded and Intl is off, and
        // toLocaleString prints 1234.5 with no grouping.
        try (Context plain = Context.newBuilder("js").option("engine.WarnInterpreterOnly", "false").option("js.intl-402", "false").build()) {
            assertEquals("1234.5", plain.eval("js", "(1234.5).toLocaleString()").asString());
        }
        assertRanFromOurBuild(NUMBER + "JSNumberToLocaleStringNodeGen");
    }

    @Test
    void mathFunctions() throws Exception {
        // Each argument is a point with an exact result, which keeps the joined text stable: cos,
        // cosh and exp of 0 are 1, log(1) is 0 and log2(8) is 3.
        assertEquals("1,1,1,0,3,0,0,0,0", js.eval("js",
                        "[Math.cos(0), Math.cosh(0), Math.exp(0), Math.log(1), Math.log2(8), Math.sin(0), Math.sinh(0), Math.tan(0), Math.tanh(0)].join()").asString());
        String m = "com.oracle.truffle.js.builtins.math.";
        assertRanFromOurBuild(m + "CosNodeGen", m + "CoshNodeGen", m + "ExpNodeGen", m + "LogNodeGen", m + "Log2NodeGen",
                        m + "SinNodeGen", m + "SinhNodeGen", m + "TanNodeGen", m + "TanhNodeGen");
    }
}
