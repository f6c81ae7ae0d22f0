/*
 * Holds the DynamicDispatchLibrary factory used by both accepts checks, and registers the
 * InteropLibrary export for ScopeMembers once the class is initialised.
 */
package com.oracle.truffle.js.runtime.interop;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(ScopeMembers.class)
final class ScopeMembersGen {
    static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs once on class initialisation, after DYNAMIC_DISPATCH_LIBRARY_ is set, because it
        // follows that field in the source.
        LibraryExport.register(ScopeMembers.class, new ScopeMembersGen$InteropLibraryExports());
    }

    private ScopeMembersGen() {
    }
}
