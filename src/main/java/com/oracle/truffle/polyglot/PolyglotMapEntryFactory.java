/*
 * Holds one InteropLibrary factory, resolved when the class loads, which the get node uses to
 * create cached libraries and fetch uncached ones.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;

@GeneratedBy(PolyglotMapEntry.class)
final class PolyglotMapEntryFactory {

    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

}
