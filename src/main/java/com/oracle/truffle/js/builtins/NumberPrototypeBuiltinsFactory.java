/*
 * Resolves the InteropLibrary factory once, during class initialization, and keeps it in a static
 * field.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(NumberPrototypeBuiltins.class)
public final class NumberPrototypeBuiltinsFactory {

    /**
     * Code reading this field reuses the same resolved factory instead of calling resolve again.
     */
    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
}
