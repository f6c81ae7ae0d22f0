/*
 * Binds InteropLibrary to HostObject receivers. The base class is given the library class and the
 * receiver class, and each factory method asserts the receiver type and then returns a fresh
 * cached or uncached library.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(HostObject.class)
@SuppressWarnings("javadoc")
final class HostObjectGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {

    @SuppressWarnings("all")
    HostObjectGen$InteropLibraryExports() {
        super(InteropLibrary.class, HostObject.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(Object receiverValue) {
        assert receiverValue instanceof HostObject;
        return new HostObjectGen.InteropLibraryExports.Uncached();
    }

    @Override
    protected InteropLibrary createCached(Object receiverValue) {
        assert receiverValue instanceof HostObject;
        // Each call returns a new Cached, so no two callers share cached state.
        return new HostObjectGen.InteropLibraryExports.Cached();
    }

}
