/*
 * Links InteropLibrary to the ScopeMembers receiver class by returning one of two shared
 * instances. createCached returns the Cached one and createUncached the Uncached one for any
 * receiver. Both are built once in the static initializer.
 */
package com.oracle.truffle.js.runtime.interop;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(ScopeMembers.class)
final class ScopeMembersGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {
    private static final ScopeMembersGen$InteropLibraryExports$Uncached UNCACHED;
    private static final ScopeMembersGen$InteropLibraryExports$Cached CACHE;
    private static final boolean assertionsOff;

    ScopeMembersGen$InteropLibraryExports() {
        // Declares ScopeMembers as the receiver class this InteropLibrary export covers.
        super(InteropLibrary.class, ScopeMembers.class, false, false, 0);
    }

    protected InteropLibrary createUncached(Object $receiver) {
        // The receiver is checked only when assertions are on, and no new object is made per
        // receiver.
        if (!assertionsOff && !($receiver instanceof ScopeMembers)) {
            throw new AssertionError();
        } else {
            return UNCACHED;
        }
    }

    protected InteropLibrary createCached(Object $receiver) {
        if (!assertionsOff && !($receiver instanceof ScopeMembers)) {
            throw new AssertionError();
        } else {
            return CACHE;
        }
    }

    static {
        // Set before the two instances are built so that the flag is ready before anything uses
        // them.
        assertionsOff = !ScopeMembersGen.class.desiredAssertionStatus();
        UNCACHED = new ScopeMembersGen$InteropLibraryExports$Uncached();
        CACHE = new ScopeMembersGen$InteropLibraryExports$Cached();
    }
}
