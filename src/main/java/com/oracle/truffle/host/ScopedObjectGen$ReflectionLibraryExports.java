/*
 * Connects ScopedObject to its ReflectionLibrary export by handing out a new cached or uncached
 * implementation for each request.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.ReflectionLibrary;

@GeneratedBy(HostMethodScope.ScopedObject.class)
final class ScopedObjectGen$ReflectionLibraryExports extends LibraryExport<ReflectionLibrary> {

    ScopedObjectGen$ReflectionLibraryExports() {
        super(ReflectionLibrary.class, HostMethodScope.ScopedObject.class, false, false, 0);
    }

    @Override
    protected ReflectionLibrary createUncached(Object receiver_) {
        assert receiver_ instanceof HostMethodScope.ScopedObject;
        // The receiver only goes into the type assertion; the returned object holds no reference
        // to it.
        return new ScopedObjectGen.ReflectionLibraryExports.Uncached();
    }

    @Override
    protected ReflectionLibrary createCached(Object receiver_) {
        assert receiver_ instanceof HostMethodScope.ScopedObject;
        return new ScopedObjectGen.ReflectionLibraryExports.Cached();
    }

}
