/*
 * Holds the library factories shared by both implementations and registers the ScopedObject export
 * when the class initializes.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.library.ReflectionLibrary;

@GeneratedBy(HostMethodScope.ScopedObject.class)
final class ScopedObjectGen {

    /**
     * Used only for the dynamic-dispatch assertion in the two accepts methods.
     */
    static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    static final LibraryFactory<ReflectionLibrary> REFLECTION_LIBRARY_ = LibraryFactory.resolve(ReflectionLibrary.class);

    private ScopedObjectGen() {
    }

    static {
        // Runs once at class initialization; ReflectionLibrary lookups for ScopedObject rely on
        // this registration.
        LibraryExport.register(HostMethodScope.ScopedObject.class, new ScopedObjectGen.ReflectionLibraryExports());
    }

}
