/*
 * Performs the same delegation of array messages to ScopeMembers as the cached variant, but for
 * calls made without a node specialised to the receiver. Each message is marked TruffleBoundary,
 * so compiled code calls it out of line instead of inlining it. getCost reports MEGAMORPHIC, and
 * DenyReplace keeps this node from being replaced. One instance is shared through the export
 * class.
 */
package com.oracle.truffle.js.runtime.interop;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ScopeMembers.class)
@DenyReplace
final class ScopeMembersGen$InteropLibraryExports$Uncached extends InteropLibrary {
    /**
     * Same assertion flag as in the cached variant; when true, the receiver checks below cost only
     * one branch.
     */
    private static final boolean assertionsOff = !ScopeMembersGen.class.desiredAssertionStatus();

    protected ScopeMembersGen$InteropLibraryExports$Uncached() {
    }

    public boolean isAdoptable() {
        return false;
    }

    /**
     * Kept behind a boundary because the uncached dynamic dispatch lookup must not be inlined into
     * compiled code.
     */
    @TruffleBoundary
    public boolean accepts(Object $receiver) {
        if (assertionsOff || !($receiver instanceof ScopeMembers) || ScopeMembersGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch($receiver) == null) {
            return $receiver instanceof ScopeMembers;
        } else {
            throw new AssertionError("Invalid library export. Exported receiver with dynamic dispatch found but not expected.");
        }
    }

    public NodeCost getCost() {
        // Reported as MEGAMORPHIC because this one instance serves receivers from any call site.
        return NodeCost.MEGAMORPHIC;
    }

    @TruffleBoundary
    public boolean hasArrayElements(Object $receiver) {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            // With assertions on, accepts runs first, so a non-ScopeMembers receiver fails with an
            // AssertionError before the cast.
            return ((ScopeMembers)$receiver).hasArrayElements();
        }
    }

    @TruffleBoundary
    public Object readArrayElement(Object $receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            // The boundary also covers the exceptions thrown by ScopeMembers, which reach the
            // caller unchanged.
            return ((ScopeMembers)$receiver).readArrayElement(index);
        }
    }

    @TruffleBoundary
    public long getArraySize(Object $receiver) throws UnsupportedMessageException {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            return ((ScopeMembers)$receiver).getArraySize();
        }
    }

    @TruffleBoundary
    public boolean isArrayElementReadable(Object $receiver, long index) {
        if (!assertionsOff && !this.accepts($receiver)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        } else {
            // Unlike readArrayElement, this declares no checked exceptions, so the answer comes
            // straight from ScopeMembers.
            return ((ScopeMembers)$receiver).isArrayElementReadable(index);
        }
    }
}
