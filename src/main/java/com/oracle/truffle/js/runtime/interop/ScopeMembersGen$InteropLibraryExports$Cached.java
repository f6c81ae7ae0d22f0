/*
 * Answers InteropLibrary's array messages for ScopeMembers receivers by casting the receiver and
 * passing each message to the ScopeMembers method of the same name. When assertions are enabled,
 * each message first calls accepts, so a wrong receiver fails with an AssertionError rather than a
 * ClassCastException. A single instance is created once by the export class and shared by every
 * caller.
 */
package com.oracle.truffle.js.runtime.interop;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;

@GeneratedBy(ScopeMembers.class)
final class ScopeMembersGen$InteropLibraryExports$Cached extends InteropLibrary {
    /**
     * Read once from ScopeMembersGen's desired assertion status; when true, every receiver check
     * in this class is skipped.
     */
    private static final boolean assertionsOff = !ScopeMembersGen.class.desiredAssertionStatus();

    protected ScopeMembersGen$InteropLibraryExports$Cached() {
    }

    public boolean isAdoptable() {
        // Returning false keeps this one shared instance from being adopted as a child of any
        // particular node.
        return false;
    }

    public boolean accepts(Object $receiver) {
        // The short-circuit skips the dispatch lookup when assertions are off or the receiver is
        // not a ScopeMembers. A String receiver therefore just returns false, while a ScopeMembers
        // receiver that reports a dynamic dispatch target throws instead of being accepted.
        if (assertionsOff || !($receiver instanceof ScopeMembers) || ScopeMembersGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch($receiver) == null) {
            return $receiver instanceof ScopeMembers;
        } else {
            throw new AssertionError("Invalid library export. Exported receiver with dynamic dispatch found but not expected.");
        }
    }

    public boolean hasArrayElements(Object $receiver) {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            // The cast relies on the caller having checked accepts; with assertions off, a wrong
            // receiver surfaces here as a ClassCastException.
            return ((ScopeMembers)$receiver).hasArrayElements();
        }
    }

    public Object readArrayElement(Object $receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            // The index is passed on unchanged, and any checked exception thrown by ScopeMembers
            // propagates to the caller.
            return ((ScopeMembers)$receiver).readArrayElement(index);
        }
    }

    public long getArraySize(Object $receiver) throws UnsupportedMessageException {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            return ((ScopeMembers)$receiver).getArraySize();
        }
    }

    public boolean isArrayElementReadable(Object $receiver, long index) {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            return ((ScopeMembers)$receiver).isArrayElementReadable(index);
        }
    }
}
