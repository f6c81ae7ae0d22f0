/*
 * Declares the InteropLibrary export for AbstractRegexObject receivers. When asked, it builds the
 * cached or the uncached library instance bound to a given receiver's class.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(AbstractRegexObject.class)
public class AbstractRegexObjectGen$InteropLibraryExports extends LibraryExport<InteropLibrary> {

    AbstractRegexObjectGen$InteropLibraryExports() {
        // Ties this export to InteropLibrary and to receivers of AbstractRegexObject.
        super(InteropLibrary.class, AbstractRegexObject.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(Object receiver) {
        // With assertions disabled, a receiver of the wrong type fails instead at the cast in the
        // uncached constructor with a ClassCastException.
        assert receiver instanceof AbstractRegexObject;
        return new AbstractRegexObjectGen$InteropLibraryExports$Uncached(receiver);
    }

    @Override
    protected InteropLibrary createCached(Object receiver) {
        // The cached instance captures the receiver's exact class, so each distinct subclass needs
        // its own instance.
        assert receiver instanceof AbstractRegexObject;
        return new AbstractRegexObjectGen$InteropLibraryExports$Cached(receiver);
    }

}
