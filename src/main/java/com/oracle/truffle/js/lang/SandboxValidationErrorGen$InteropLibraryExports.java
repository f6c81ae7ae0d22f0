/*
 * Connects InteropLibrary to the SandboxValidationError receiver class. createCached and
 * createUncached each return one of two shared singletons, and both are built when this class
 * initializes. Neither method inspects the receiver beyond an optional assertion.
 */
package com.oracle.truffle.js.lang;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(SandboxValidationError.class)
final class SandboxValidationErrorGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {

    private static final SandboxValidationErrorGen$InteropLibraryExports$Uncached UNCACHED = new SandboxValidationErrorGen$InteropLibraryExports$Uncached();
    private static final SandboxValidationErrorGen$InteropLibraryExports$Cached CACHE = new SandboxValidationErrorGen$InteropLibraryExports$Cached();

    private static final boolean assertionsOff = !SandboxValidationErrorGen.class.desiredAssertionStatus();

    SandboxValidationErrorGen$InteropLibraryExports() {
        // Names InteropLibrary as the library and SandboxValidationError as the receiver class
        // this export covers.
        super(InteropLibrary.class, SandboxValidationError.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(Object receiver) {
        // With assertions on, a wrong receiver fails here. Otherwise the same UNCACHED object is
        // returned for any receiver.
        if (!assertionsOff && !(receiver instanceof SandboxValidationError)) {
            throw new AssertionError();
        }
        return UNCACHED;
    }

    @Override
    protected InteropLibrary createCached(Object receiver) {
        if (!assertionsOff && !(receiver instanceof SandboxValidationError)) {
            throw new AssertionError();
        }
        return CACHE;
    }

}
