/*
 * Holds the dynamic-dispatch library factory that the export's accepts assertions use. It also
 * registers the AbstractRegexObject interop export when this class is initialized.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(AbstractRegexObject.class)
public final class AbstractRegexObjectGen {

    private AbstractRegexObjectGen() {
    }

    /**
     * Resolved once; accepts uses its uncached instance to confirm that a receiver has no dynamic
     * dispatch target.
     */
    static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registration runs in the static initializer, so the export becomes known only once this
        // class is loaded.
        LibraryExport.register(AbstractRegexObject.class, new AbstractRegexObjectGen$InteropLibraryExports());
    }

}
