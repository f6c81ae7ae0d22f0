/*
 * Registers the RegexFlags interop export in its static initializer, so it takes effect only once
 * this class is loaded.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(RegexFlags.class)
final class RegexFlagsGen {

    private RegexFlagsGen() {
    }

    static {
        LibraryExport.register(RegexFlags.class, new RegexFlagsGen$InteropLibraryExports());
    }

}
