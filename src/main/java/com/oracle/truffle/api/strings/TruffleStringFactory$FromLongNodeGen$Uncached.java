/*
 * Picks and runs one of three conversions of a long to a TruffleString without recording anything,
 * for callers outside a node tree. The guards are checked in turn: a 7-bit-compatible encoding
 * goes to doLazy when lazy is set and to doEager otherwise, and any other encoding goes to
 * unsupported.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.FromLongNode.class)
@DenyReplace
final class TruffleStringFactory$FromLongNodeGen$Uncached extends TruffleString.FromLongNode {

    TruffleStringFactory$FromLongNodeGen$Uncached() {
    }

    @Override
    @CompilerDirectives.TruffleBoundary
    public TruffleString execute(long value, TruffleString.Encoding encoding, boolean lazy) {
        if ((TStringGuards.is7BitCompatible(encoding)) && (lazy)) {
            return TruffleString.FromLongNode.doLazy(value, encoding, lazy);
        }
        if ((TStringGuards.is7BitCompatible(encoding)) && (!lazy)) {
            return TruffleString.FromLongNode.doEager(value, encoding, lazy);
        }
        if ((!TStringGuards.is7BitCompatible(encoding))) {
            return TruffleString.FromLongNode.unsupported(value, encoding, lazy);
        }
        // The three guards above cover every combination of the two conditions, so this throw is
        // only a fallback.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, value, encoding, lazy);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
