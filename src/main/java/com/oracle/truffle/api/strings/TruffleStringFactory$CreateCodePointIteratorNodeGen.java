/*
 * Builds a forward code point iterator by passing two inlined helpers to `createIterator`.
 * `execute` has no guard and always delegates directly, so the cost is always monomorphic. The
 * helpers share `state_0_`: `ToIndexableNode` takes bits 0–6 and
 * `GetCodeRangeForIndexCalculationNode` takes bits 7–31, which uses the whole int.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.CreateCodePointIteratorNode.class)
final class TruffleStringFactory$CreateCodePointIteratorNodeGen extends TruffleString.CreateCodePointIteratorNode {

    /**
     * Updater over `state_0_` that hands each inlined helper a separate bit range.
     */
    private static final InlineSupport.StateField STATE_0_CreateCodePointIteratorNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Bits 0–6 of `state_0_`.
     */
    @SuppressWarnings("unused") private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_CreateCodePointIteratorNode_UPDATER.subUpdater(0, 7)));
    /**
     * Starts at bit 7 and is 25 bits wide, ending at bit 31.
     */
    @SuppressWarnings("unused") private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_A_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_CreateCodePointIteratorNode_UPDATER.subUpdater(7, 25)));

    private static final TruffleStringFactory.CreateCodePointIteratorNodeGen.Uncached UNCACHED = new TruffleStringFactory.CreateCodePointIteratorNodeGen.Uncached();

    /**
     * Written only by the inlined helpers through the updater.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private TruffleStringFactory$CreateCodePointIteratorNodeGen() {
    }

    @Override
    public TruffleStringIterator execute(AbstractTruffleString a, TruffleString.Encoding encoding, TruffleString.ErrorHandling errors) {
        // Each helper tracks its own bits during `createIterator`; this method adds no state
        // logic.
        return createIterator(a, encoding, errors, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_A_NODE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.CreateCodePointIteratorNode create() {
        return new TruffleStringFactory.CreateCodePointIteratorNodeGen();
    }

    /**
     * Returns the shared instance for callers that cannot adopt a node.
     */
    @NeverDefault
    public static TruffleString.CreateCodePointIteratorNode getUncached() {
        return UNCACHED;
    }

}
