/*
 * Registers how a regex exec-method object exports InteropLibrary, creating either the cached
 * variant for a specializing call site or the uncached variant otherwise.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(RegexObject.RegexObjectExecMethod.class)
final class RegexObjectExecMethodGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {

    RegexObjectExecMethodGen$InteropLibraryExports() {
        super(InteropLibrary.class, RegexObject.RegexObjectExecMethod.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(java.lang.Object delegate) {
        // Only receivers of the exported class are expected here; the created variants cast their
        // receiver argument to that type.
        assert delegate instanceof RegexObject.RegexObjectExecMethod;
        return new RegexObjectExecMethodGen$InteropLibraryExports$Uncached(delegate);
    }

    @Override
    protected InteropLibrary createCached(java.lang.Object delegate) {
        assert delegate instanceof RegexObject.RegexObjectExecMethod;
        return new RegexObjectExecMethodGen$InteropLibraryExports$Cached(delegate);
    }
}
