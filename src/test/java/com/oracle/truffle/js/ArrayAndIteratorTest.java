/*
 * Runs Array.prototype methods, the synchronous Iterator helpers and the AsyncIterator helpers
 * from JavaScript. Each test compares one joined result string and then asserts that the matching
 * builtin node classes of our build ran. All three tests share one context, opened before the
 * first test and closed after the last.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ArrayAndIteratorTest {
    /**
     * Name prefixes of the builtin factory classes; each test appends the nested node class names
     * to them.
     */
    static final String ARRAY = "com.oracle.truffle.js.builtins.ArrayPrototypeBuiltinsFactory$";
    static final String ITERATOR = "com.oracle.truffle.js.builtins.IteratorPrototypeBuiltinsFactory$";
    static final String ASYNC = "com.oracle.truffle.js.builtins.AsyncIteratorPrototypeBuiltinsFactory$";
    /**
     * Shared by every test, so globals such as asyncLog persist in the context for the rest of the
     * run.
     */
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
    void arrayPrototypeMethods() throws Exception {
        // Traced: toSpliced(1,1) drops the 2, leaving 1,3. pop returns 3. With the en-US locale,
        // toLocaleString renders 1234.5 as 1,234.5, so that segment ends as 1,234.5,2.
        assertEquals("1,2,3|1,3|3,2,1|2,4|3|3,2,1|1,2|1,234.5,2", js.eval("js",
                        "[[3,1,2].toSorted().join(), [1,2,3].toSpliced(1,1).join(), [1,2,3].toReversed().join(), [1,2].map(x => x*2).join()," +
                                        " [1,2,3].pop(), [1,2,3].reverse().join(), [...[1,2][Symbol.iterator]()].join(), [1234.5, 2].toLocaleString('en-US')].join('|')").asString());
        assertRanFromOurBuild(ARRAY + "JSArrayToSortedNodeGen", ARRAY + "JSArrayToSplicedNodeGen", ARRAY + "JSArrayToReversedNodeGen",
                        ARRAY + "JSArrayJoinNodeGen", ARRAY + "JSArrayMapNodeGen", ARRAY + "JSArrayPopNodeGen", ARRAY + "JSArrayReverseNodeGen",
                        ARRAY + "JSArrayIteratorNodeGen", ARRAY + "JSArrayToLocaleStringNodeGen");
    }

    @Test
    void iteratorHelpers() throws Exception {
        // Traced: from 1..4, map gives 2,4,6,8, filter keeps 4,6,8, and take(2) keeps 4,6. drop(1)
        // leaves 2,3 and flatMap doubles each to 2,2,3,3. some is true, every is false because 1
        // fails, and find returns 2.
        assertEquals("4,6|2,2,3,3|6|true,false,2", js.eval("js",
                        "[Iterator.from([1,2,3,4]).map(x => x*2).filter(x => x>2).take(2).toArray().join()," +
                                        " Iterator.from([1,2,3]).drop(1).flatMap(x => [x,x]).toArray().join(), [1,2,3].values().reduce((a,b) => a+b)," +
                                        " [[1,2].values().some(x => x>1), [1,2].values().every(x => x>1), [1,2].values().find(x => x>1)].join()].join('|')").asString());
        assertRanFromOurBuild(ITERATOR + "IteratorMapNodeGen$IteratorMapNextNodeGen", ITERATOR + "IteratorFilterNodeGen$IteratorFilterNextNodeGen",
                        ITERATOR + "IteratorTakeNodeGen$IteratorTakeNextNodeGen", ITERATOR + "IteratorDropNodeGen$IteratorDropNextNodeGen",
                        ITERATOR + "IteratorFlatMapNodeGen$IteratorFlatMapNextNodeGen", ITERATOR + "IteratorToArrayNodeGen",
                        ITERATOR + "IteratorReduceNodeGen", ITERATOR + "IteratorSomeNodeGen", ITERATOR + "IteratorEveryNodeGen",
                        ITERATOR + "IteratorFindNodeGen", "com.oracle.truffle.js.builtins.IteratorFunctionBuiltinsFactory$JSIteratorFromNodeGen");
    }

    @Test
    void asyncIteratorHelpers() throws Exception {
        // A rejection is caught and pushed as its message, so a failure shows up in the joined log
        // instead of as an unhandled promise. drop(1) then reduce gives 2 + 3 = 5.
        js.eval("js", "var asyncLog = []; (async () => {" +
                        " asyncLog.push((await AsyncIterator.from([1,2,3,4]).map(x => x*2).filter(x => x>2).take(2).toArray()).join());" +
                        " asyncLog.push(await AsyncIterator.from([1,2,3]).drop(1).reduce((a,b) => a+b)); })().catch(e => asyncLog.push(String(e)));");
        // the promise jobs run when the evaluation above returns
        assertEquals("4,6|5", js.eval("js", "asyncLog.join('|')").asString());
        assertRanFromOurBuild(ASYNC + "AsyncIteratorMapNodeGen", ASYNC + "AsyncIteratorFilterNodeGen", ASYNC + "AsyncIteratorTakeNodeGen",
                        ASYNC + "AsyncIteratorToArrayNodeGen", ASYNC + "AsyncIteratorDropNodeGen", ASYNC + "AsyncIteratorReduceNodeGen",
                        "com.oracle.truffle.js.builtins.AsyncIteratorHelperPrototypeBuiltinsFactory$AsyncIteratorHelperNextNodeGen");
    }
}
