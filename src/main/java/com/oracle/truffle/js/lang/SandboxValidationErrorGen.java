/*
 * Registers the interop export for SandboxValidationError from its static initializer, so the
 * export takes effect once this class is initialized. The class also holds the dispatch factory
 * that the export variants use in their assertions.
 */
package com.oracle.truffle.js.lang;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(SandboxValidationError.class)
final class SandboxValidationErrorGen {

    /**
     * Used to check that exported receivers do not use dynamic dispatch.
     */
    static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // This runs exactly once per class initialization and passes a new export object to
        // LibraryExport.
        LibraryExport.register(SandboxValidationError.class, new SandboxValidationErrorGen$InteropLibraryExports());
    }

    /**
     * The private constructor means no instances exist, and only the static members are used.
     */
    private SandboxValidationErrorGen() {
    }

}
