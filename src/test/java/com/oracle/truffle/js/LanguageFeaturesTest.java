/*
 * Evaluates JavaScript snippets for language features and proposals and checks both the returned
 * string and that the builtin or node classes handling each feature were loaded from the build
 * output and initialized. One context opened in open serves every test and is closed once in
 * close. Tests that need extra options build and close a context of their own, and their class
 * checks still hold after closing, since class initialization belongs to the JVM and not to a
 * context.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageFeaturesTest {
    static final String BUILTINS = "com.oracle.truffle.js.builtins.";
    /**
     * Global variables a snippet declares with var stay in this shared context, so they remain
     * visible to later tests.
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
    void shadowRealm() throws Exception {
        // ShadowRealm.evaluate runs '1 + 2' in a new realm, and the result 3 comes back as a
        // primitive.
        assertEquals(3, js.eval("js", "new ShadowRealm().evaluate('1 + 2')").asInt());
        assertRanFromOurBuild(BUILTINS + "ShadowRealmPrototypeBuiltinsFactory$ShadowRealmEvaluateNodeGen",
                        BUILTINS + "ShadowRealmPrototypeBuiltinsFactory$GetWrappedValueNodeGen");
    }

    @Test
    void errorCaptureStackTraceAndCallSites() throws Exception {
        // typeof e.stack gives string; inside where, new Error().stack is formatted by the
        // installed callback as the first site's function name and line, where:1. The callback is
        // reset before the join, so later tests in this shared context see the default stack
        // format.
        assertEquals("string|where:1", js.eval("js",
                        "var e = {}; Error.captureStackTrace(e); Error.prepareStackTrace = (err, sites) => sites[0].getFunctionName() + ':' + sites[0].getLineNumber();" +
                                        " function where() { return new Error().stack; } var s = where(); Error.prepareStackTrace = undefined; typeof e.stack + '|' + s").asString());
        assertRanFromOurBuild(BUILTINS + "ErrorFunctionBuiltinsFactory$ErrorCaptureStackTraceNodeGen", BUILTINS + "CallSitePrototypeBuiltinsFactory$CallSiteGetNodeGen",
                        BUILTINS + "CallSitePrototypeBuiltinsFactory$CallSiteGetNumberNodeGen");
    }

    @Test
    void generators() throws Exception {
        // next() yields 1; next(5) makes x 5 and yields 10; return(7) finishes the generator with
        // value 7; a further next() reports done as true.
        assertEquals("1,10,7,true", js.eval("js",
                        "function* g() { var x = yield 1; yield x * 2; } var it = g(); [it.next().value, it.next(5).value, it.return(7).value, it.next().done].join()").asString());
        assertRanFromOurBuild(BUILTINS + "GeneratorPrototypeBuiltinsFactory$GeneratorResumeNodeGen");
    }

    @Test
    void forIn() throws Exception {
        // The keys come out in insertion order, p before q.
        assertEquals("p,q", js.eval("js", "var keys = []; for (var k in {p: 1, q: 2}) keys.push(k); keys.join()").asString());
        assertRanFromOurBuild(BUILTINS + "ForInIteratorPrototypeBuiltinsFactory$ForInIteratorPrototypeNextNodeGen");
    }

    @Test
    void asyncContext() throws Exception {
        // get() outside run gives the defaultValue 1, inside run(2, ...) it gives 2, and name
        // returns 'v'.
        assertEquals("1,2,v", js.eval("js", "var v = new AsyncContext.Variable({name: 'v', defaultValue: 1}); [v.get(), v.run(2, () => v.get()), v.name].join()").asString());
        String ac = BUILTINS + "asynccontext.AsyncContextVariablePrototypeBuiltinsFactory$";
        assertRanFromOurBuild(ac + "AsyncContextGetNodeGen", ac + "AsyncContextRunNodeGen", ac + "AsyncContextNameNodeGen");
    }

    @Test
    void commonJsRequire(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("twice.js"), "module.exports = { twice: x => 2 * x };");
        // The require options are set only on this context, and the cwd option makes './twice.js'
        // resolve inside the temporary directory.
        try (Context cjs = EngineTestSupport.contextBuilder().option("js.commonjs-require", "true").option("js.commonjs-require-cwd", dir.toString()).build()) {
            assertEquals(42, cjs.eval("js", "require('./twice.js').twice(21)").asInt());
        }
        assertRanFromOurBuild(BUILTINS + "commonjs.CommonJSRequireBuiltinNodeGen");
    }

    @Test
    void decorators() throws Exception {
        // dec replaces m with a function that puts the decorator context's kind and name before
        // the original result 'r', giving method:m:r.
        assertEquals("method:m:r", js.eval("js", "function dec(value, context) { return function () { return context.kind + ':' + context.name + ':' + value.call(this); }; }" +
                        " class C { @dec m() { return 'r'; } } new C().m()").asString());
        assertRanFromOurBuild("com.oracle.truffle.js.nodes.function.SetFunctionNameNodeGen", "com.oracle.truffle.js.decorators.CreateDecoratorContextObjectNodeGen");
    }

    /** Context objects of every element kind, public and private, past the three names one node caches per kind. */
    @Test
    void decoratorContextsOfEveryKind() throws Exception {
        // Each log entry is kind:name:private:static, with static s logged first. Then
        // acc.fieldf.set writes 6 into f, acc.settery.set calls the setter, which stores 5 in o.z,
        // and the access getters read back methods a and d (called), #p as a function, f as 6, x
        // as 3 and y as 4.
        assertEquals("method:s:false:true,method:a:false:false,method:b:false:false,method:c:false:false,method:d:false:false,method:#p:true:false," +
                        "accessor:x:false:false,getter:y:false:false,setter:y:false:false,field:f:false:false,field:g:true:false|a|d|function|6|3|4|5", js.eval("js",
                                        "var log = [], acc = {}; function dec(v, c) { log.push([c.kind, String(c.name), c.private, c.static].join(':')); acc[c.kind + String(c.name)] = c.access; }" +
                                                        " class D { @dec a() { return 'a'; } @dec b() {} @dec c() {} @dec d() { return 'd'; } @dec #p() {} @dec f = 1; @dec #g = 2;" +
                                                        " @dec accessor x = 3; @dec get y() { return 4; } @dec set y(v) { this.z = v; } @dec static s() {} }" +
                                                        " var o = new D(); acc.fieldf.set.call(o, 6); acc.settery.set.call(o, 5);" +
                                                        " [log.join(), acc.methoda.get.call(o)(), acc.methodd.get.call(o)(), typeof acc['method#p'].get.call(o), acc.fieldf.get.call(o)," +
                                                        " acc.accessorx.get.call(o), acc.gettery.get.call(o), o.z].join('|')").asString());
        assertRanFromOurBuild("com.oracle.truffle.js.decorators.CreateDecoratorContextObjectNodeGen");
    }
}
