/*
 * Converts a value to a TruffleString with no per-node state: every call reruns the three type
 * checks in order and uses shared uncached helper nodes. Because execute is a boundary and the
 * node is not adoptable, it keeps nothing between calls, and a value matching no check raises
 * UnsupportedSpecializationException.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.strings.TruffleString.FromJavaStringNode;
import com.oracle.truffle.api.strings.TruffleString.SwitchEncodingNode;
import com.oracle.truffle.js.nodes.JSGuards;

/**
 * This variant has no state or caches. It uses uncached helpers in the same order of checks and
 * runs behind a boundary.
 */
@GeneratedBy(TRegexUtil.InteropToStringNode.class)
@DenyReplace
final class TRegexUtilFactory$InteropToStringNodeGen$Uncached extends TRegexUtil.InteropToStringNode {

    TRegexUtilFactory$InteropToStringNodeGen$Uncached() {
    }

    @Override
    @TruffleBoundary
    public TruffleString execute(Node node, Object raw) {
        if (raw instanceof String) {
            String raw_ = (String) raw;
            // Uses the uncached FromJavaStringNode where the Inlined variant inserts a cached one.
            return TRegexUtil.InteropToStringNode.coerceJavaString(raw_, FromJavaStringNode.getUncached());
        }
        if (raw instanceof TruffleString) {
            TruffleString raw1 = (TruffleString) raw;
            return TRegexUtil.InteropToStringNode.coerceDirect(raw1, SwitchEncodingNode.getUncached());
        }
        // The TruffleString guard mirrors the coerce specialization. A TruffleString has already
        // returned above.
        if ((!JSGuards.isTruffleString(raw))) {
            // getUncached(raw) picks a library for this receiver, unlike the receiver-free
            // getUncached() the Inlined variant uses.
            if ((TRegexUtilFactory.INTEROP_LIBRARY_.getUncached(raw).isString(raw))) {
                return TRegexUtil.InteropToStringNode.coerce(raw, TRegexUtilFactory.INTEROP_LIBRARY_.getUncached(raw), SwitchEncodingNode.getUncached());
            }
        }
        // Thrown for any value that is not a Java String, a TruffleString or an interop string.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null}, node, raw);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

    /**
     * Reported as megamorphic because every call goes through uncached dispatch.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

}
