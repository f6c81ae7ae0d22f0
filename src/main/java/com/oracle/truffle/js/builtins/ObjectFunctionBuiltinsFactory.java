/*
 * Resolves the InteropLibrary and DynamicObjectLibrary factories once, as static constants that
 * the generated builtin nodes in this package can share.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.object.DynamicObjectLibrary;

@GeneratedBy(ObjectFunctionBuiltins.class)
public final class ObjectFunctionBuiltinsFactory {

    /**
     * LibraryFactory.resolve looks the library up by its class, so doing it in a static field pays
     * that cost only once, when the class loads.
     */
    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    static final LibraryFactory<DynamicObjectLibrary> DYNAMIC_OBJECT_LIBRARY_ = LibraryFactory.resolve(DynamicObjectLibrary.class);
}
