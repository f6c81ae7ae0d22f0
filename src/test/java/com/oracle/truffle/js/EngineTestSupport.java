/*
 * Builds the polyglot contexts the engine tests share and checks that named engine classes came
 * from the build output and were initialized. A test first builds a context with contextBuilder
 * and evaluates code, then calls assertRanFromOurBuild, because a class only counts once the
 * engine has run it.
 */
package com.oracle.truffle.js;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.graalvm.polyglot.Context;

/**
 * Shared by the engine tests: contexts with the proposals the jobs use, and the check that the class
 * doing a job is ours. The tests run with our classes ahead of the GraalVM jars and
 * -Dpolyglotimpl.DisableClassPathIsolation=true (the pom's truffle-tests execution).
 */
public final class EngineTestSupport {

    private EngineTestSupport() {
    }

    /** A JavaScript (and WebAssembly) context with the proposals of all jobs switched on. */
    public static Context.Builder contextBuilder() {
        // allowExperimentalOptions lets the builder accept options the engine marks experimental,
        // and turning off WarnInterpreterOnly keeps the interpreter warning out of test output.
        return Context.newBuilder("js", "wasm").allowAllAccess(true).allowExperimentalOptions(true)
                        .option("engine.WarnInterpreterOnly", "false")
                        .option("js.ecmascript-version", "staging")
                        .option("js.temporal", "true")
                        .option("js.iterator-helpers", "true")
                        .option("js.shadow-realm", "true")
                        .option("js.async-context", "true")
                        .option("js.webassembly", "true");
    }

    /**
     * Asserts that each class was loaded from our build folder (not from a jar) and that the engine
     * has run it: it is initialized, which loading it here by name does not do.
     */
    public static void assertRanFromOurBuild(String... classNames) throws Exception {
        // resolveSibling replaces the last element of this test class's location with classes,
        // giving the main build output directory next to it.
        Path ours = Path.of(EngineTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("classes");
        for (String name : classNames) {
            // Passing false loads the class without running its static initializer, so this lookup
            // cannot make the check two steps below pass by itself.
            Class<?> c = Class.forName(name, false, EngineTestSupport.class.getClassLoader());
            assertEquals(ours, Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI()), name);
            // shouldBeInitialized is true while static initialization has not run, so false means
            // the evaluation before this call used the class.
            assertFalse(unsafe().shouldBeInitialized(c), name + " was never run");
        }
    }

    /**
     * Reads the singleton from the theUnsafe field, because the Unsafe constructor is private.
     */
    private static sun.misc.Unsafe unsafe() throws ReflectiveOperationException {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (sun.misc.Unsafe) f.get(null);
    }
}
