/*
 * Checks operator and conversion nodes, with and without operator overloading. Each test compares
 * the joined result of a snippet and then asserts that the named node classes were loaded from the
 * build output and initialized.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OperatorsTest {
    static final String NODES = "com.oracle.truffle.js.nodes.";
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
    void operatorsAndConversions() throws Exception {
        // 7 & 3 is 3 and 4 | 1 is 5 with a constant right operand, and true && 'x' gives 'x'. ~5
        // and ~'5' both give -6 after conversion to number, and Number trims the spaces around 12.
        assertEquals("true,false,true,true,3,5,x,-6,-6,12", js.eval("js",
                        "[3 >= 2, 2 >= 3, 'b' >= 'a', 1n >= 0n, 7 & 3, 4 | 1, true && 'x', ~5, ~'5', Number('  12  ')].join()").asString());
        assertRanFromOurBuild(NODES + "binary.JSGreaterOrEqualNodeGen", NODES + "binary.JSBitwiseAndConstantNodeGen", NODES + "binary.JSBitwiseOrConstantNodeGen",
                        NODES + "binary.JSAndNodeGen", NODES + "unary.JSComplementNodeGen", NODES + "unary.JSComplementNodeGen$GenericData",
                        NODES + "cast.JSStringToNumberNoTrimNodeGen", NODES + "cast.JSNumericToNumberNodeGen");
    }

    @Test
    void overloadedEqualityUsesOurOverloadedData() throws Exception {
        // Operator overloading is switched on only for this context. Operators(...) gives a base
        // class whose == calls the given function, so two V objects are equal when their v is
        // equal.
        try (Context ops = EngineTestSupport.contextBuilder().option("js.operator-overloading", "true").build()) {
            assertEquals("true|false", ops.eval("js",
                            "const Ops = Operators({'==' (a, b) { return a.v === b.v; }}); class V extends Ops { constructor(v) { super(); this.v = v; } }" +
                                            " (new V(1) == new V(1)) + '|' + (new V(1) == new V(2))").asString());
        }
        assertRanFromOurBuild(NODES + "binary.JSEqualNodeGen$OverloadedData");
    }
}
