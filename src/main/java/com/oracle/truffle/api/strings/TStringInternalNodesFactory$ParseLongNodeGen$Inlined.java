/*
 * Dispatches a long-parsing operation to one of two paths, do7Bit or parseLong, keeping its
 * specialization state in bit fields of the host node passed as $node rather than in fields of its
 * own. execute reads that state on each call and runs an active path whose guards fit. When none
 * fits, executeAndSpecialize records a new path and runs it. Up to three do7Bit slots are cached,
 * each pinned to one compaction level derived from the string's stride. parseLong runs when the
 * is7Bit guard fails and drives an iterator node inlined into the second state field.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(TStringInternalNodes.ParseLongNode.class)
@DenyReplace
final class TStringInternalNodesFactory$ParseLongNodeGen$Inlined extends TStringInternalNodes.ParseLongNode {

    /*
     * state_0_ layout: bits 0, 4 and 8 activate the three cached do7Bit specializations, each followed by
     * three bits holding the encoded compaction level plus 2; bit 12 activates parseLong.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * Second state field, 21 bits, given whole to the inlined iterator node used by parseLong;
     * nothing else in this class reads or writes it.
     */
    private final InlineSupport.StateField state_1_;
    /**
     * The three do7Bit error profiles take bits 13, 14 and 15 of state_0_, one bit each, and the
     * parseLong error profile takes bit 16, so all 17 bits requested for state_0_ are in use.
     */
    private final InlinedBranchProfile do7Bit0ErrorProfile;
    private final InlinedBranchProfile do7Bit1ErrorProfile;
    private final InlinedBranchProfile do7Bit2ErrorProfile;
    private final TruffleStringIterator.InternalNextNode parseLongNextNode;
    private final InlinedBranchProfile parseLongErrorProfile;

    TStringInternalNodesFactory$ParseLongNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.ParseLongNode.class);
        // These bit widths must match the RequiredField declarations of the factory's inline
        // method; the sub-updaters below carve the profile bits out of the same two fields.
        this.state_0_ = target.getState(0, 17);
        this.state_1_ = target.getState(1, 21);
        this.do7Bit0ErrorProfile = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(13, 1)));
        this.do7Bit1ErrorProfile = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(14, 1)));
        this.do7Bit2ErrorProfile = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(15, 1)));
        this.parseLongNextNode = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_1_.subUpdater(0, 21)));
        this.parseLongErrorProfile = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(16, 1)));
    }

    @Override
    long execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, TruffleString.Encoding expectedEncoding, int maxLength) throws TruffleString.NumberFormatException {
        int $state;
        $state = state_0_.get($node);
        // 0x1111 tests bits 0, 4, 8 and 12 at once, so a node with no active path goes straight to
        // specialization.
        if (($state & 0x1111) != 0) {
            // Slot 0 fits only if it is active, its level field is nonzero, the is7Bit guard holds
            // and the string's current compaction level equals the cached one.
            if (($state & 0b1) != 0 && (($state & 0b1110) >>> 1) != 0 && TStringGuards.is7Bit(offsetA)) {
                TruffleString.CompactionLevel levelA = TruffleString.CompactionLevel.fromStride(a.stride());
                // Decoding undoes the +2 offset: a field holding 2 decodes encodeCompactionLevel
                // value 0, and a field holding 3 decodes value 1.
                if (levelA == TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b1110) >>> 1) - 2)) {
                    assert InlineSupport.validate($node, state_0_);
                    return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, levelA, TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b1110) >>> 1) - 2), do7Bit0ErrorProfile);
                }
            }
            // Slots 1 and 2 repeat the same test on bits 4 to 7 and 8 to 11; a string whose level
            // matches none of the three falls through.
            if (($state & 0b10000) != 0 && (($state & 0b11100000) >>> 5) != 0 && TStringGuards.is7Bit(offsetA)) {
                TruffleString.CompactionLevel levelA = TruffleString.CompactionLevel.fromStride(a.stride());
                if (levelA == TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b11100000) >>> 5) - 2)) {
                    assert InlineSupport.validate($node, state_0_);
                    return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, levelA, TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b11100000) >>> 5) - 2), do7Bit1ErrorProfile);
                }
            }
            if (($state & 0b100000000) != 0 && (($state & 0b111000000000) >>> 9) != 0 && TStringGuards.is7Bit(offsetA)) {
                TruffleString.CompactionLevel levelA = TruffleString.CompactionLevel.fromStride(a.stride());
                if (levelA == TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b111000000000) >>> 9) - 2)) {
                    assert InlineSupport.validate($node, state_0_);
                    return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, levelA, TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b111000000000) >>> 9) - 2), do7Bit2ErrorProfile);
                }
            }
            // parseLong is taken only when the is7Bit guard fails, so it never competes with the
            // do7Bit slots for the same call.
            if (($state & 0b1000000000000) != 0 && !TStringGuards.is7Bit(offsetA)) {
                assert InlineSupport.validate($node, state_1_, state_0_);
                return parseLong($node, a, arrayA, offsetA, expectedEncoding, maxLength, parseLongNextNode, parseLongErrorProfile);
            }
        }
        // Invalidating compiled code before the state changes lets later compilations see the
        // newly activated path.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, a, arrayA, offsetA, expectedEncoding, maxLength);
    }

    /**
     * Tries each do7Bit slot in order, reusing a slot whose cached level matches or claiming the
     * first unused slot for the current level, and stores the new state before running the path.
     * If all three slots hold other levels while the is7Bit guard holds, no path fits and the
     * exception at the end is thrown.
     */
    private long executeAndSpecialize(Node $node, AbstractTruffleString a, Object arrayA, int offsetA,
            TruffleString.Encoding expectedEncoding, int maxLength) throws TruffleString.NumberFormatException {
        int $state;
        $state = state_0_.get($node);
        TruffleString.CompactionLevel levelA = null;
        boolean do7Bit0Matches = false;
        if (($state & 0b1) != 0 && (($state & 0b1110) >>> 1) != 0 && TStringGuards.is7Bit(offsetA)) {
            levelA = TruffleString.CompactionLevel.fromStride(a.stride());
            if (levelA == TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b1110) >>> 1) - 2)) {
                do7Bit0Matches = true;
            }
        }
        // A slot whose activation bit is already set is never rewritten, even when its cached
        // level differs; the search moves on to the next slot instead.
        if (!do7Bit0Matches && TStringGuards.is7Bit(offsetA) && ($state & 0b1) == 0) {
            levelA = TruffleString.CompactionLevel.fromStride(a.stride());
            // Example: if encodeCompactionLevel(levelA) is 1, the field value is 3, shifted left
            // by one to 0b110 and ORed with bit 0 to give 0b111; decoding gives (0b111 & 0b1110)
            // >>> 1 = 3, minus 2 = 1.
            $state = $state | ((TStringInternalNodesFactory.encodeCompactionLevel(levelA) + 2) << 1) | 0b1;
            state_0_.set($node, $state);
            do7Bit0Matches = true;
        }
        if (do7Bit0Matches) {
            assert InlineSupport.validate($node, state_0_);
            // levelA equals the level decoded from $state here, whether the slot matched or was
            // just claimed.
            return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, levelA, TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b1110) >>> 1) - 2), do7Bit0ErrorProfile);
        }
        TruffleString.CompactionLevel levelA1 = null;
        boolean do7Bit1Matches = false;
        if (($state & 0b10000) != 0 && (($state & 0b11100000) >>> 5) != 0 && TStringGuards.is7Bit(offsetA)) {
            levelA1 = TruffleString.CompactionLevel.fromStride(a.stride());
            if (levelA1 == TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b11100000) >>> 5) - 2)) {
                do7Bit1Matches = true;
            }
        }
        if (!do7Bit1Matches && TStringGuards.is7Bit(offsetA) && ($state & 0b10000) == 0) {
            levelA1 = TruffleString.CompactionLevel.fromStride(a.stride());
            // Same encoding shifted by 5 into bits 5 to 7, with bit 4 marking slot 1 active.
            $state = $state | ((TStringInternalNodesFactory.encodeCompactionLevel(levelA1) + 2) << 5) | 0b10000;
            state_0_.set($node, $state);
            do7Bit1Matches = true;
        }
        if (do7Bit1Matches) {
            assert InlineSupport.validate($node, state_0_);
            return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, levelA1, TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b11100000) >>> 5) - 2), do7Bit1ErrorProfile);
        }
        TruffleString.CompactionLevel levelA2 = null;
        boolean do7Bit2Matches = false;
        if (($state & 0b100000000) != 0 && (($state & 0b111000000000) >>> 9) != 0 && TStringGuards.is7Bit(offsetA)) {
            levelA2 = TruffleString.CompactionLevel.fromStride(a.stride());
            if (levelA2 == TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b111000000000) >>> 9) - 2)) {
                do7Bit2Matches = true;
            }
        }
        if (!do7Bit2Matches && TStringGuards.is7Bit(offsetA) && ($state & 0b100000000) == 0) {
            levelA2 = TruffleString.CompactionLevel.fromStride(a.stride());
            // Same encoding shifted by 9 into bits 9 to 11, with bit 8 marking slot 2 active.
            $state = $state | ((TStringInternalNodesFactory.encodeCompactionLevel(levelA2) + 2) << 9) | 0b100000000;
            state_0_.set($node, $state);
            do7Bit2Matches = true;
        }
        if (do7Bit2Matches) {
            assert InlineSupport.validate($node, state_0_);
            return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, levelA2, TStringInternalNodesFactory.decodeCompactionLevel((($state & 0b111000000000) >>> 9) - 2), do7Bit2ErrorProfile);
        }
        if (!TStringGuards.is7Bit(offsetA)) {
            // No slot is claimed on this path, because each claim needs the is7Bit guard to hold,
            // so only the parseLong bit is added here.
            state_0_.set($node, $state | 0b1000000000000);
            // Both fields are validated because parseLong's iterator state lives in state_1_.
            assert InlineSupport.validate($node, state_1_, state_0_);
            return parseLong($node, a, arrayA, offsetA, expectedEncoding, maxLength, parseLongNextNode, parseLongErrorProfile);
        }
        // Reached only when the is7Bit guard holds but every do7Bit slot is active with a
        // different compaction level.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, $node, a, arrayA, offsetA, expectedEncoding, maxLength);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
