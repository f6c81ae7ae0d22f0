/*
 * Resolves the dynamic-dispatch and interop library factories once, and registers the HostProxy
 * export of InteropLibrary when the class is initialized. The class only holds statics, and its
 * private constructor prevents instances.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(HostProxy.class)
@SuppressWarnings("javadoc")
final class HostProxyGen {

    static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // Runs once, at class initialization, so the export is registered only after something
        // first initializes this class.
        LibraryExport.register(HostProxy.class, new HostProxyGen.InteropLibraryExports());
    }

    private HostProxyGen() {
    }

}
