/*
 * Selects the hash routine for a string by its compaction level, caching up to three distinct
 * levels in state bits of the node passed to execute, while the instance itself holds only the
 * StateField. execute tests each filled slot against the string's current level. Any miss
 * deoptimizes into executeAndSpecialize, which reuses a matching slot or fills the first empty one
 * in slot order, and throws once all three slots hold other levels.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringOpsNodes.CalculateHashCodeNode.class)
@DenyReplace
final class TStringOpsNodesFactory$CalculateHashCodeNodeGen$Inlined extends TStringOpsNodes.CalculateHashCodeNode {

    // bits 0, 4 and 8 flag the three cached specializations; bits 1-3, 5-7 and 9-11 hold the encoded compaction level + 2
    private final StateField state;

    TStringOpsNodesFactory$CalculateHashCodeNodeGen$Inlined(InlineTarget target) {
        // Checks that the target was made for this node type, then claims 12 bits from bit 0, the
        // same width the factory's inline method declares.
        assert target.getTargetClass().isAssignableFrom(TStringOpsNodes.CalculateHashCodeNode.class);
        this.state = target.getState(0, 12);
    }

    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA) {
        int s = state.get(node);
        // The mask 0b1_0001_0001 tests all three slot flags at once, so a node that has never
        // specialized goes straight to the slow path.
        if ((s & 0b1_0001_0001) != 0) {
            if ((((s & 0b1110) >>> 1) != 0) && (s & 0b1) != 0) {
                // A slot hits only when the string's level equals the level decoded from that
                // slot; both are then passed on, the one read from the string and the cached one.
                if (TruffleString.CompactionLevel.fromStride(a.stride()) == TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110) >>> 1) - 2)) {
                    return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, TruffleString.CompactionLevel.fromStride(a.stride()), TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110) >>> 1) - 2));
                }
            }
            if (((s & 0b1110_0000) >>> 5) != 0 && (s & 0b10000) != 0) {
                if (TruffleString.CompactionLevel.fromStride(a.stride()) == TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000) >>> 5) - 2)) {
                    return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, TruffleString.CompactionLevel.fromStride(a.stride()), TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000) >>> 5) - 2));
                }
            }
            if (((s & 0b1110_0000_0000) >>> 9) != 0 && (s & 0b1_0000_0000) != 0) {
                if (TruffleString.CompactionLevel.fromStride(a.stride()) == TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000_0000) >>> 9) - 2)) {
                    return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, TruffleString.CompactionLevel.fromStride(a.stride()), TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000_0000) >>> 9) - 2));
                }
            }
        }
        // Reached when no filled slot matches; compiled code that assumed the old state is
        // invalidated before the state can change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA);
    }

    private int executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA) {
        int s = state.get(node);
        TruffleString.CompactionLevel compactioLevel_ = null;
        boolean compactioLevel__cache_valid_ = false;
        if (((s & 0b1110) >>> 1) != 0 && (s & 0b1) != 0) {
            compactioLevel_ = TruffleString.CompactionLevel.fromStride(a.stride());
            if (compactioLevel_ == TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110) >>> 1) - 2)) {
                compactioLevel__cache_valid_ = true;
            }
        }
        // An empty slot takes the current level: encodeCompactionLevel(level) + 2 goes into bits
        // 1-3 and bit 0 is set. For ordinal 1 that stores 3, so s |= 0b0111, and decoding reads 3
        // - 2 = 1 back. The +2 keeps any stored value nonzero, and a null level stores 1, which
        // decodes from -1 to null.
        if (!compactioLevel__cache_valid_ && (s & 0b1) == 0) {
            compactioLevel_ = TruffleString.CompactionLevel.fromStride(a.stride());
            s |= (TStringOpsNodesFactory.encodeCompactionLevel(compactioLevel_) + 2) << 1 | 0b1;
            // Written back at once so the next call sees the filled slot.
            state.set(node, s);
            compactioLevel__cache_valid_ = true;
        }
        if (compactioLevel__cache_valid_) {
            // Decodes from the updated s, so a slot filled just above passes the level it stored.
            return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, compactioLevel_, TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110) >>> 1) - 2));
        }
        // Slot two is reached only when slot one holds another level, and a slot is filled only
        // after earlier slots miss, so no level occupies two slots.
        TruffleString.CompactionLevel compactioLevel__2 = null;
        boolean compactioLevel__2_cache_valid_ = false;
        if (((s & 0b1110_0000) >>> 5) != 0 && (s & 0b10000) != 0) {
            compactioLevel__2 = TruffleString.CompactionLevel.fromStride(a.stride());
            if (compactioLevel__2 == TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000) >>> 5) - 2)) {
                compactioLevel__2_cache_valid_ = true;
            }
        }
        if (!compactioLevel__2_cache_valid_ && (s & 0b10000) == 0) {
            compactioLevel__2 = TruffleString.CompactionLevel.fromStride(a.stride());
            // Same encoding, shifted into bits 5-7 with flag bit 4.
            s |= (TStringOpsNodesFactory.encodeCompactionLevel(compactioLevel__2) + 2) << 5 | 0b10000;
            state.set(node, s);
            compactioLevel__2_cache_valid_ = true;
        }
        if (compactioLevel__2_cache_valid_) {
            return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, compactioLevel__2, TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000) >>> 5) - 2));
        }
        TruffleString.CompactionLevel compactioLevel__3 = null;
        boolean compactioLevel__3_cache_valid_ = false;
        if (((s & 0b1110_0000_0000) >>> 9) != 0 && (s & 0b1_0000_0000) != 0) {
            compactioLevel__3 = TruffleString.CompactionLevel.fromStride(a.stride());
            if (compactioLevel__3 == TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000_0000) >>> 9) - 2)) {
                compactioLevel__3_cache_valid_ = true;
            }
        }
        if (!compactioLevel__3_cache_valid_ && (s & 0b1_0000_0000) == 0) {
            compactioLevel__3 = TruffleString.CompactionLevel.fromStride(a.stride());
            // Same encoding, shifted into bits 9-11 with flag bit 8.
            s |= (TStringOpsNodesFactory.encodeCompactionLevel(compactioLevel__3) + 2) << 9 | 0b1_0000_0000;
            state.set(node, s);
            compactioLevel__3_cache_valid_ = true;
        }
        if (compactioLevel__3_cache_valid_) {
            return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, compactioLevel__3, TStringOpsNodesFactory.decodeCompactionLevel(((s & 0b1110_0000_0000) >>> 9) - 2));
        }
        // The array carries one null per reported value: node, a and arrayA.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, node, a, arrayA);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
