/*
 * Turns a long into a TruffleString with a cached node that remembers which of three cases it has
 * seen. execute tries each recorded case whose guard still holds; on a miss it leaves compiled
 * code, and executeAndSpecialize records the matching case in state_0_ before running it. Bits are
 * only ever added, so the node widens from one case to several and never narrows.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.FromLongNode.class)
final class TruffleStringFactory$FromLongNodeGen extends TruffleString.FromLongNode {

    /**
     * Bit 0b1 marks doLazy, 0b10 doEager and 0b100 unsupported; zero means nothing has run yet.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private TruffleStringFactory$FromLongNodeGen() {
    }

    @Override
    public TruffleString execute(long value, TruffleString.Encoding encoding, boolean lazy) {
        // Reading the field once into a local gives one snapshot for all three checks.
        int state_0 = state_0_;
        if (state_0 != 0  /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 doLazy(long, Encoding, boolean) */ && TStringGuards.is7BitCompatible(encoding) && (lazy)) {
                return TruffleString.FromLongNode.doLazy(value, encoding, lazy);
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 doEager(long, Encoding, boolean) */ && TStringGuards.is7BitCompatible(encoding) && (!lazy)) {
                return TruffleString.FromLongNode.doEager(value, encoding, lazy);
            }
            if ((state_0 & 0b100) != 0 /* is-state_0 unsupported(long, Encoding, boolean) */ && (!TStringGuards.is7BitCompatible(encoding))) {
                return TruffleString.FromLongNode.unsupported(value, encoding, lazy);
            }
        }
        // Invalidation is needed because state_0_ is CompilationFinal: compiled code has the old
        // bits folded in and must be discarded before a new bit is written.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value, encoding, lazy);
    }

    private TruffleString executeAndSpecialize(long value, TruffleString.Encoding encoding, boolean lazy) {
        int state_0 = state_0_;
        if ((TStringGuards.is7BitCompatible(encoding)) && (lazy)) {
            // Worked example: after one lazy call with a 7-bit-compatible encoding the state is
            // 0b1; a later eager call misses in execute, arrives here, and the state becomes 0b11.
            state_0_ = state_0 = state_0 | 0b1 /* add-active state_0 doLazy(long, Encoding, boolean) */;
            return TruffleString.FromLongNode.doLazy(value, encoding, lazy);
        }
        if ((TStringGuards.is7BitCompatible(encoding)) && (!lazy)) {
            state_0_ = state_0 = state_0 | 0b10 /* add-active state_0 doEager(long, Encoding, boolean) */;
            return TruffleString.FromLongNode.doEager(value, encoding, lazy);
        }
        if ((!TStringGuards.is7BitCompatible(encoding))) {
            state_0_ = state_0 = state_0 | 0b100 /* add-active state_0 unsupported(long, Encoding, boolean) */;
            return TruffleString.FromLongNode.unsupported(value, encoding, lazy);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, value, encoding, lazy);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Worked example of the single-bit test: 0b10 & 0b01 is 0, so the node is monomorphic;
        // 0b11 & 0b10 is 0b10, so it is polymorphic.
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_0 & (state_0 - 1)) == 0  /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static TruffleString.FromLongNode create() {
        // A new node starts with state 0, so its first call always takes the specializing path.
        return new TruffleStringFactory.FromLongNodeGen();
    }

    @NeverDefault
    public static TruffleString.FromLongNode getUncached() {
        return UNCACHED;
    }

    private static final TruffleStringFactory.FromLongNodeGen.Uncached UNCACHED = new TruffleStringFactory.FromLongNodeGen.Uncached();

}
