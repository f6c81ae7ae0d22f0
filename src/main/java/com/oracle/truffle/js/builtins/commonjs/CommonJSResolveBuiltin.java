/*
 * Implements the CommonJS resolve builtin: a string module name is resolved against the
 * module-resolution working directory and returned as a normalized absolute path string. A module
 * that cannot be found raises a TypeError naming it. Any non-string argument goes to fallback,
 * which raises a not-a-string TypeError.
 */
package com.oracle.truffle.js.builtins.commonjs;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleFile;
import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.builtins.GlobalBuiltins.JSFileLoadingOperation;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.Errors;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.JSErrorType;
import com.oracle.truffle.js.runtime.JSException;
import com.oracle.truffle.js.runtime.JSRealm;
import com.oracle.truffle.js.runtime.Strings;

public abstract class CommonJSResolveBuiltin extends JSFileLoadingOperation {

    CommonJSResolveBuiltin(JSContext context, JSBuiltin builtin) {
        super(context, builtin);
    }

    @Specialization
    @TruffleBoundary
    protected TruffleString resolve(TruffleString moduleNameStr) {
        JSRealm realm = getRealm();
        try {
            // The base directory comes from the same helper the require builtin uses.
            TruffleFile workingDirectory = CommonJSRequireBuiltin.getModuleResolveCurrentWorkingDirectory(realm, realm.getEnv());
            TruffleFile resolved = CommonJSResolution.resolve(realm, moduleNameStr.toJavaStringUncached(), workingDirectory);
            // A null result means resolution found no matching file.
            if (resolved == null) {
                throw fail(moduleNameStr);
            }
            // getAbsoluteFile then normalize turns a relative result with "./" or "../" parts into
            // a canonical absolute path.
            return Strings.fromJavaString(resolved.getAbsoluteFile().normalize().toString());
        } catch (SecurityException | UnsupportedOperationException | IllegalArgumentException e) {
            throw Errors.createErrorFromException(e);
        }
    }

    @TruffleBoundary
    private static JSException fail(TruffleString moduleNameStr) {
        return JSException.create(JSErrorType.TypeError, "Cannot find module: '" + moduleNameStr + "'");
    }

    @Fallback
    protected static Object fallback(Object value) {
        throw Errors.createTypeErrorNotAString(value);
    }
}
