/*
 * Node that serves the member read with no cached state and looks up libraries for obj on every
 * call. It asks an uncached library whether key is a readable member of obj. If so, it passes obj
 * to TRegexUtil.InteropReadIntArrayMemberNode.read with uncached coerce, receiver and array
 * libraries; otherwise it throws UnsupportedSpecializationException.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TRegexUtil.InteropReadIntArrayMemberNode.class)
@DenyReplace
final class TRegexUtilFactory$InteropReadIntArrayMemberNodeGen$Uncached extends TRegexUtil.InteropReadIntArrayMemberNode {

    /**
     * A single instance is shared through getUncached, so it is never adopted into a tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

    TRegexUtilFactory$InteropReadIntArrayMemberNodeGen$Uncached() {
    }

    /**
     * The boundary keeps the per-call library lookups out of compiled callers.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    public int[] execute(Node node, Object obj, String key) {
        if (TRegexUtilFactory.INTEROP_LIBRARY_.getUncached(obj).isMemberReadable(obj, key)) {
            return TRegexUtil.InteropReadIntArrayMemberNode.read(node, obj, key,
            TRegexUtilFactory.InteropToIntNodeGen.getUncached(),
            TRegexUtilFactory.INTEROP_LIBRARY_.getUncached(obj), TRegexUtilFactory.INTEROP_LIBRARY_.getUncached());
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, node, obj, key);
    }

    @Override
    public NodeCost getCost() {
        // MEGAMORPHIC because every receiver is handled by generic lookup.
        return NodeCost.MEGAMORPHIC;
    }

}
