/*
 * Builds a TruffleString from a single code point in a requested encoding, optionally lazily, by
 * handing the work to the inherited fromCodePoint together with seven inlined profiles. The
 * profile objects are static and shared by every instance, but each one reads and writes its own
 * bit slice of this node's state_0_ field, so one int holds all of a node's profiling state.
 * create gives each call site a fresh node, while getUncached returns one shared instance of the
 * nested Uncached class.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.FromCodePointNode.class)
final class TruffleStringFactory$FromCodePointNodeGen extends TruffleString.FromCodePointNode {

    /**
     * Updater bound by name to state_0_ through this class's lookup; each profile below takes a
     * disjoint sub-range of it.
     */
    private static final InlineSupport.StateField STATE_0_FromCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Slices are (offset, width): the six condition profiles take two bits each at offsets 0, 2,
     * 4, 6, 8 and 10, and the branch profile takes one bit at 12, so bits 0 to 12 are in use; a
     * new slice must start at 13 or later or it would overwrite another profile's state.
     */
    private static final InlinedConditionProfile INLINED_BYTES_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(0, 2)));
    private static final InlinedConditionProfile INLINED_UTF8_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(2, 2)));
    private static final InlinedConditionProfile INLINED_UTF16_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(4, 2)));
    private static final InlinedConditionProfile INLINED_UTF32_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(6, 2)));
    private static final InlinedConditionProfile INLINED_EXOTIC_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(8, 2)));
    private static final InlinedConditionProfile INLINED_BMP_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(10, 2)));
    private static final InlinedBranchProfile INLINED_INVALID_CODE_POINT_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_FromCodePointNode_UPDATER.subUpdater(12, 1)));

    /**
     * Backing bits for all seven profiles; CompilationFinal lets compiled code treat the current
     * value as a constant, and the field is reached through the updater rather than by direct
     * access.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private TruffleStringFactory$FromCodePointNodeGen() {
    }

    @Override
    public TruffleString execute(int codePoint, TruffleString.Encoding encoding, boolean lazy) {
        // Arguments are positional, so swapping two profiles here would make two branches record
        // into each other's bits.
        return fromCodePoint(codePoint, encoding, lazy, INLINED_BYTES_PROFILE_, INLINED_UTF8_PROFILE_, INLINED_UTF16_PROFILE_, INLINED_UTF32_PROFILE_, INLINED_EXOTIC_PROFILE_, INLINED_BMP_PROFILE_, INLINED_INVALID_CODE_POINT_);
    }

    @Override
    public NodeCost getCost() {
        // Constant, because this node has no specializations whose activation could change its
        // cost.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.FromCodePointNode create() {
        // Each call returns a new node, so every call site keeps its own profiling state.
        return new TruffleStringFactory.FromCodePointNodeGen();
    }

    @NeverDefault
    public static TruffleString.FromCodePointNode getUncached() {
        return UNCACHED;
    }

    /**
     * One instance for the whole program, built when the class is initialized and handed out by
     * getUncached.
     */
    private static final TruffleStringFactory.FromCodePointNodeGen.Uncached UNCACHED = new TruffleStringFactory.FromCodePointNodeGen.Uncached();

}
