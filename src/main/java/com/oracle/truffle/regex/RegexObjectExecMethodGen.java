/*
 * Registers the interop export for the regex exec-method class once, when this class is
 * initialized; it has no instances.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryExport;

// CheckStyle: start generated

@GeneratedBy(RegexObject.RegexObjectExecMethod.class)
final class RegexObjectExecMethodGen {

    static {
        LibraryExport.register(RegexObject.RegexObjectExecMethod.class, new RegexObjectExecMethodGen$InteropLibraryExports());
    }

    private RegexObjectExecMethodGen() {
    }
}
