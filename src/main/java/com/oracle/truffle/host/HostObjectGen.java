/*
 * Resolves the dynamic-dispatch and interop library factories once, and registers the HostObject
 * export of InteropLibrary when the class is initialized. The class only holds statics, and its
 * private constructor prevents instances.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(HostObject.class)
@SuppressWarnings("javadoc")
final class HostObjectGen {

    static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // Runs once, at class initialization, so the export is registered only after something
        // first initializes this class.
        LibraryExport.register(HostObject.class, new HostObjectGen.InteropLibraryExports());
    }

    private HostObjectGen() {
    }

}
