/*
 * Builds a backward code point iterator by passing two inlined helpers to `createIterator`. There
 * is no guard or specialization switch: `execute` always delegates directly, so `getCost` is fixed
 * at monomorphic. The helpers keep their state in `state_0_`. `ToIndexableNode` uses bits 0–6 and
 * `GetCodeRangeForIndexCalculationNode` uses bits 7–31, which together fill all 32 bits of the
 * int.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.CreateBackwardCodePointIteratorNode.class)
final class TruffleStringFactory$CreateBackwardCodePointIteratorNodeGen extends TruffleString.CreateBackwardCodePointIteratorNode {

    /**
     * Updater over `state_0_` that hands each inlined helper a separate bit range.
     */
    private static final InlineSupport.StateField STATE_0_CreateBackwardCodePointIteratorNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Bits 0–6 of `state_0_`.
     */
    @SuppressWarnings("unused") private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_CreateBackwardCodePointIteratorNode_UPDATER.subUpdater(0, 7)));
    /**
     * Starts at bit 7 and is 25 bits wide, so it ends at bit 31 and no bits are left for more
     * inlined state.
     */
    @SuppressWarnings("unused") private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_A_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_CreateBackwardCodePointIteratorNode_UPDATER.subUpdater(7, 25)));

    private static final TruffleStringFactory.CreateBackwardCodePointIteratorNodeGen.Uncached UNCACHED = new TruffleStringFactory.CreateBackwardCodePointIteratorNodeGen.Uncached();

    /**
     * Written only by the inlined helpers through the updater; this class never touches it
     * directly.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private TruffleStringFactory$CreateBackwardCodePointIteratorNodeGen() {
    }

    @Override
    public TruffleStringIterator execute(AbstractTruffleString a, TruffleString.Encoding encoding, TruffleString.ErrorHandling errors) {
        // No state check happens here; each helper tracks its own bits during `createIterator`.
        return createIterator(a, encoding, errors, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_A_NODE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.CreateBackwardCodePointIteratorNode create() {
        return new TruffleStringFactory.CreateBackwardCodePointIteratorNodeGen();
    }

    /**
     * Returns the shared instance for callers that cannot adopt a node.
     */
    @NeverDefault
    public static TruffleString.CreateBackwardCodePointIteratorNode getUncached() {
        return UNCACHED;
    }

}
