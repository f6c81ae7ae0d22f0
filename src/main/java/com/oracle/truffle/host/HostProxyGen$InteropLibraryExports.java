/*
 * Binds InteropLibrary to HostProxy receivers. The base class is given the library class and the
 * receiver class, and each factory method asserts the receiver type and then returns a fresh
 * cached or uncached library.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(HostProxy.class)
@SuppressWarnings("javadoc")
final class HostProxyGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {

    @SuppressWarnings("all")
    HostProxyGen$InteropLibraryExports() {
        super(InteropLibrary.class, HostProxy.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(Object receiverValue) {
        assert receiverValue instanceof HostProxy;
        return new HostProxyGen.InteropLibraryExports.Uncached();
    }

    @Override
    protected InteropLibrary createCached(Object receiverValue) {
        assert receiverValue instanceof HostProxy;
        // Each call returns a new Cached, so no two callers share cached state.
        return new HostProxyGen.InteropLibraryExports.Cached();
    }

}
