/*
 * Declares the InteropLibrary export for RegexFlags receivers. It creates the RegexFlags cached or
 * uncached instance, each of which adds toDisplayString on top of the constant-keys exports.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(RegexFlags.class)
final class RegexFlagsGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {

    RegexFlagsGen$InteropLibraryExports() {
        // Ties this export to InteropLibrary and to RegexFlags receivers.
        super(InteropLibrary.class, RegexFlags.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(Object receiver) {
        // Only asserted; with assertions off, a wrong receiver is not rejected here.
        assert receiver instanceof RegexFlags;
        return new RegexFlagsGen$InteropLibraryExports$Uncached(receiver);
    }

    @Override
    protected InteropLibrary createCached(Object receiver) {
        assert receiver instanceof RegexFlags;
        return new RegexFlagsGen$InteropLibraryExports$Cached(receiver);
    }

}
