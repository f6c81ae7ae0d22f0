package org.graalvm.polyglot.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.SourceSection;
import org.junit.jupiter.api.Test;

/**
 * Guest exceptions and their stack frames seen from Java with class-path isolation on, where the
 * polyglot API reaches the isolated engine through the handle generators of our build.
 */
class HandleGeneratorsTest {

    /** The object behind a field of the polyglot API is an instance of the named class of our build. */
    static void assertFromBuild(Object api, String field, String className) throws ReflectiveOperationException {
        Field f = api.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Class<?> c = f.get(api).getClass();
        assertEquals(className, c.getName());
        assertTrue(Files.isDirectory(Path.of(c.getProtectionDomain().getCodeSource().getLocation().getPath())), className + " comes from a jar");
    }

    @Test
    void guestExceptionsAndStackFrames() throws Exception {
        try (Context context = Context.create("js")) {
            Source source = Source.newBuilder("js", "function inner() { throw new TypeError('no ' + 42); }\nfunction outer() { inner(); }\nouter();", "frames.js").buildLiteral();
            PolyglotException e = assertThrows(PolyglotException.class, () -> context.eval(source));
            assertTrue(e.isGuestException());
            assertFalse(e.isHostException() || e.isSyntaxError() || e.isCancelled() || e.isExit());
            assertEquals("TypeError: no 42", e.getMessage());
            assertEquals("TypeError", e.getGuestObject().getMember("name").asString());
            assertFromBuild(e, "dispatch", "org.graalvm.polyglot.impl.UnnamedToModuleExceptionDispatchGen");
            assertFromBuild(e.getPolyglotStackTrace().iterator().next(), "impl", "org.graalvm.polyglot.impl.UnnamedToModuleStackFrameImplGen");
            List<String> frames = new ArrayList<>();
            for (PolyglotException.StackFrame f : e.getPolyglotStackTrace()) {
                if (f.isGuestFrame()) {
                    SourceSection at = f.getSourceLocation();
                    frames.add(f.getRootName() + "@" + at.getSource().getName() + ":" + at.getStartLine() + " " + f.getLanguage().getId());
                }
            }
            assertEquals(List.of("inner@frames.js:1 js", "outer@frames.js:2 js", ":program@frames.js:3 js"), frames);
        }
    }
}
