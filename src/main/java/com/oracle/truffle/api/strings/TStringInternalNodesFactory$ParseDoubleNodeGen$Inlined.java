/*
 * Parses a double from a string for a host node. It caches up to three compaction levels, each
 * derived from the string's stride, in a 15-bit state field of that host. execute compares the
 * current string's level with each cached slot in turn. On a match, it calls
 * ParseDoubleNode.doParse with that slot's stored level and the slot's own branch profile. When no
 * slot matches, control goes to the interpreter, and executeAndSpecialize claims the first free
 * slot for the new level or throws once all three slots are taken.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(TStringInternalNodes.ParseDoubleNode.class)
@DenyReplace
final class TStringInternalNodesFactory$ParseDoubleNodeGen$Inlined extends TStringInternalNodes.ParseDoubleNode {

    /**
     * Layout per slot: slot 0 uses bit 0 as its active flag and bits 1 to 3 for its level; slot 1
     * uses bit 4 and bits 5 to 7; slot 2 uses bit 8 and bits 9 to 11. Bits 12 to 14 back the three
     * branch profiles.
     */
    private final InlineSupport.StateField state_0_;
    private final InlinedBranchProfile parse0_errorProfile_;
    private final InlinedBranchProfile parse1_errorProfile_;
    private final InlinedBranchProfile parse2_errorProfile_;

    TStringInternalNodesFactory$ParseDoubleNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.ParseDoubleNode.class);
        this.state_0_ = target.getState(0, 15);
        // Each profile takes one bit above all slot bits, so updating a profile never disturbs a
        // cached level.
        this.parse0_errorProfile_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(12, 1)));
        this.parse1_errorProfile_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(13, 1)));
        this.parse2_errorProfile_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, state_0_.subUpdater(14, 1)));
    }

    @Override
    double execute(Node node, AbstractTruffleString a, Object arrayA) throws TruffleString.NumberFormatException {
        int state_0 = state_0_.get(node);
        // The mask 0b100010001 tests the active flags of all three slots (bits 0, 4 and 8) at
        // once, so a node with no claimed slot goes straight to specializing.
        if ((state_0 & 0b100010001) != 0 /* is-active doParse(Node, AbstractTruffleString, Object, CompactionLevel, CompactionLevel, InlinedBranchProfile) */) {

            // A level field of zero means the slot holds no level; stored values are offset by 2,
            // so any claimed level leaves a nonzero field.
            if ((state_0 & 0b1) != 0 /* is-active doParse(Node, AbstractTruffleString, Object, CompactionLevel, CompactionLevel, InlinedBranchProfile) */ && (state_0 & 0b1110) >>> 1 != 0) {
                TruffleString.CompactionLevel acceptedLevel0__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
                // Worked case: if encodeCompactionLevel gave 1 when the slot was claimed, bits 0
                // to 3 hold 0b111; (0b111 & 0b1110) >>> 1 is 3, and minus 2 gives 1, which goes to
                // decodeCompactionLevel and is compared with the string's level.
                if (acceptedLevel0__decoded_decoded_ == TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b1110) >>> 1) - 2)) {
                    assert InlineSupport.validate(node, state_0_);
                    // Both level arguments are equal on this path: the first comes from the
                    // string's stride, the second from the slot's stored bits.
                    return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, acceptedLevel0__decoded_decoded_, TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b1110) >>> 1) - 2),
                                    parse0_errorProfile_);
                }
            }
            // Slot 1 is only reached after slot 0 failed to match, so the slot order fixes which
            // branch profile a level ends up using.
            if ((state_0 & 0b10000) != 0 /* is-active doParse(Node, AbstractTruffleString, Object, CompactionLevel, CompactionLevel, InlinedBranchProfile) */ && (state_0 & 0b11100000) >>> 5 != 0) {
                TruffleString.CompactionLevel acceptedLevel1__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
                if (acceptedLevel1__decoded_decoded_ == TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b11100000) >>> 5) - 2)) {
                    assert InlineSupport.validate(node, state_0_);
                    return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, acceptedLevel1__decoded_decoded_, TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b11100000) >>> 5) - 2),
                                    parse1_errorProfile_);
                }
            }
            if ((state_0 & 0b100000000) != 0 /* is-active doParse(Node, AbstractTruffleString, Object, CompactionLevel, CompactionLevel, InlinedBranchProfile) */ && (state_0 & 0b111000000000) >>> 9 != 0) {
                TruffleString.CompactionLevel acceptedLevel2__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
                if (acceptedLevel2__decoded_decoded_ == TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b111000000000) >>> 9) - 2)) {
                    assert InlineSupport.validate(node, state_0_);
                    return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, acceptedLevel2__decoded_decoded_, TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b111000000000) >>> 9) - 2),
                                    parse2_errorProfile_);
                }
            }
        }
        // Falling through means the string's level is in no active slot; the state is about to
        // change, so compiled code is invalidated first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA);
    }

    private double executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA) throws TruffleString.NumberFormatException {
        int state_0 = state_0_.get(node);
        // Each slot is handled in turn: it is reused if it is active and holds this level, claimed
        // if it is inactive, and otherwise skipped for the next slot.
        TruffleString.CompactionLevel acceptedLevel0__decoded_decoded_ = null;
        boolean acceptedLevel0__decoded_decoded_isExecuting = false;
        // A slot that is active but holds a different level is passed over without being changed.
        if ((state_0 & 0b1) != 0 && (state_0 & 0b1110) >>> 1 != 0) {
            acceptedLevel0__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
            if (acceptedLevel0__decoded_decoded_ == TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b1110) >>> 1) - 2)) {
                acceptedLevel0__decoded_decoded_isExecuting = true;
            }
        }
        // Claiming ORs in the active bit and the encoded level plus 2 in one step; this relies on
        // the level bits being zero, which holds because they are only ever set together with the
        // active bit.
        if (!acceptedLevel0__decoded_decoded_isExecuting && (state_0 & 0b1) == 0) {
            acceptedLevel0__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
            // For example, an encoded level of 0 stores 2 << 1 = 0b100, giving 0b101 together with
            // the flag.
            this.state_0_.set(node, state_0 = state_0 | (0b1 | (TStringInternalNodesFactory.encodeCompactionLevel(acceptedLevel0__decoded_decoded_) + 2) << 1) /*
                                                    * add-active
                                                    * doParse(Node,
                                                    * AbstractTruffleString,
                                                    * Object,
                                                    * CompactionLevel,
                                                    * CompactionLevel,
                                                    * InlinedBranchProfile)
                                                    */);
            acceptedLevel0__decoded_decoded_isExecuting = true;
        }
        if (acceptedLevel0__decoded_decoded_isExecuting) {
            assert InlineSupport.validate(node, state_0_);
            // Decodes from the updated local state_0, so a level stored on this very call is
            // already used.
            return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, acceptedLevel0__decoded_decoded_, TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b1110) >>> 1) - 2),
                            parse0_errorProfile_);
        }
        TruffleString.CompactionLevel acceptedLevel1__decoded_decoded_ = null;
        boolean acceptedLevel1__decoded_decoded_isExecuting = false;
        if ((state_0 & 0b10000) != 0 && (state_0 & 0b11100000) >>> 5 != 0) {
            acceptedLevel1__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
            if (acceptedLevel1__decoded_decoded_ == TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b11100000) >>> 5) - 2)) {
                acceptedLevel1__decoded_decoded_isExecuting = true;
            }
        }
        if (!acceptedLevel1__decoded_decoded_isExecuting && (state_0 & 0b10000) == 0) {
            acceptedLevel1__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
            // Same claim step for slot 1: the flag is bit 4 and the level plus 2 is shifted into
            // bits 5 to 7.
            this.state_0_.set(node, state_0 = state_0 | (0b10000 | (TStringInternalNodesFactory.encodeCompactionLevel(acceptedLevel1__decoded_decoded_) + 2) << 5) /*
                                                    * add-active
                                                    * doParse(Node,
                                                    * AbstractTruffleString,
                                                    * Object,
                                                    * CompactionLevel,
                                                    * CompactionLevel,
                                                    * InlinedBranchProfile)
                                                    */);
            acceptedLevel1__decoded_decoded_isExecuting = true;
        }
        if (acceptedLevel1__decoded_decoded_isExecuting) {
            assert InlineSupport.validate(node, state_0_);
            return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, acceptedLevel1__decoded_decoded_, TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b11100000) >>> 5) - 2),
                            parse1_errorProfile_);
        }
        // Slot 2 is the last one; if it is active with another level, no slot is left.
        TruffleString.CompactionLevel acceptedLevel2__decoded_decoded_ = null;
        boolean acceptedLevel2__decoded_decoded_isExecuting = false;
        if ((state_0 & 0b100000000) != 0 && (state_0 & 0b111000000000) >>> 9 != 0) {
            acceptedLevel2__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
            if (acceptedLevel2__decoded_decoded_ == TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b111000000000) >>> 9) - 2)) {
                acceptedLevel2__decoded_decoded_isExecuting = true;
            }
        }
        if (!acceptedLevel2__decoded_decoded_isExecuting && (state_0 & 0b100000000) == 0) {
            acceptedLevel2__decoded_decoded_ = TruffleString.CompactionLevel.fromStride(a.stride());
            // Claiming slot 2 sets bit 8 and shifts the level plus 2 into bits 9 to 11.
            this.state_0_.set(node, state_0 = state_0 | (0b100000000 | (TStringInternalNodesFactory.encodeCompactionLevel(acceptedLevel2__decoded_decoded_) + 2) << 9) /*
                                                    * add-active
                                                    * doParse(Node,
                                                    * AbstractTruffleString,
                                                    * Object,
                                                    * CompactionLevel,
                                                    * CompactionLevel,
                                                    * InlinedBranchProfile)
                                                    */);
            acceptedLevel2__decoded_decoded_isExecuting = true;
        }
        if (acceptedLevel2__decoded_decoded_isExecuting) {
            assert InlineSupport.validate(node, state_0_);
            return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, acceptedLevel2__decoded_decoded_, TStringInternalNodesFactory.decodeCompactionLevel(((state_0 & 0b111000000000) >>> 9) - 2),
                            parse2_errorProfile_);
        }
        // Reached when all three slots are active with other levels, so a fourth distinct level is
        // rejected; the three nulls line up with the three execute arguments.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, node, a, arrayA);
    }

    /**
     * Returns false because this instance is shared across host nodes and keeps its state in them.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}
