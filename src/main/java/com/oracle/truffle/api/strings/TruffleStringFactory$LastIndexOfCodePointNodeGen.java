/*
 * Cached form of last-index-of-code-point. execute forwards the string, fromIndex, toIndex, the
 * code point and the expected encoding to the inherited doIndexOf, with four inlined helpers for
 * indexable conversion, code point length, code range and the code point search. Their state is
 * packed into four int fields of this instance. create builds a new instance per call site, and
 * getUncached returns one shared instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.LastIndexOfCodePointNode.class)
final class TruffleStringFactory$LastIndexOfCodePointNodeGen extends TruffleString.LastIndexOfCodePointNode {

    /**
     * One updater per state int; the helpers below split these ints into disjoint bit ranges.
     */
    private static final InlineSupport.StateField STATE_0_LastIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_LastIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    private static final InlineSupport.StateField STATE_2_LastIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_2_");
    private static final InlineSupport.StateField STATE_3_LastIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_3_");

    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_LastIndexOfCodePointNode_UPDATER.subUpdater(0, 7)));
    /**
     * Takes bits 7 to 31 of state_0_, right after the indexable helper's 7 bits at offset 0, so
     * state_0_ is fully used: 7 + 25 = 32.
     */
    private static final TStringInternalNodes.GetCodePointLengthNode INLINED_GET_CODE_POINT_LENGTH_NODE_ = TStringInternalNodesFactory.GetCodePointLengthNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodePointLengthNode.class, STATE_0_LastIndexOfCodePointNode_UPDATER.subUpdater(7, 25)));
    /**
     * A second 25-bit range would not fit in what is left of state_0_, so this helper takes the
     * low 25 bits of state_1_.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_1_LastIndexOfCodePointNode_UPDATER.subUpdater(0, 25)));
    /**
     * Spread over the low 14 bits of state_2_ and the low 21 bits of state_3_, 35 bits in all,
     * which is more than one int holds.
     */
    private static final TStringInternalNodes.LastIndexOfCodePointNode INLINED_LAST_INDEX_OF_NODE_ = TStringInternalNodesFactory.LastIndexOfCodePointNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.LastIndexOfCodePointNode.class, STATE_2_LastIndexOfCodePointNode_UPDATER.subUpdater(0, 14), STATE_3_LastIndexOfCodePointNode_UPDATER.subUpdater(0, 21)));

    /**
     * Created once at class initialization and returned by every getUncached call.
     */
    private static final TruffleStringFactory.LastIndexOfCodePointNodeGen.Uncached UNCACHED = new TruffleStringFactory.LastIndexOfCodePointNodeGen.Uncached();

    /**
     * Zero at construction and written only through the updaters; CompilationFinal lets compiled
     * code fold their bits as constants.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_2_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_3_;

    private TruffleStringFactory$LastIndexOfCodePointNodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString a, int fromIndex, int toIndex, int codepoint, TruffleString.Encoding expectedEncoding) {
        // The argument order must match doIndexOf: indexable, code point length, code range, then
        // the search helper.
        return doIndexOf(a, fromIndex, toIndex, codepoint, expectedEncoding, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_POINT_LENGTH_NODE_, INLINED_GET_CODE_RANGE_NODE_, INLINED_LAST_INDEX_OF_NODE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.LastIndexOfCodePointNode create() {
        // Each call yields a separate node, so specialization state is per call site.
        return new TruffleStringFactory.LastIndexOfCodePointNodeGen();
    }

    @NeverDefault
    public static TruffleString.LastIndexOfCodePointNode getUncached() {
        return UNCACHED;
    }

}
