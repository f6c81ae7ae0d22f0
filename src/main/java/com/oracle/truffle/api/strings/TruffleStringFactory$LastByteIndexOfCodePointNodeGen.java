/*
 * Cached form of the last-byte-index-of-code-point operation. execute hands the string, fromIndex,
 * toIndex, the code point and the expected encoding to the inherited doIndexOf, together with
 * three inlined helpers: one for indexable conversion, one for the code range and one for the raw
 * last-index-of search. The helpers hold no fields of their own. Each is bound statically to bit
 * ranges of this node's three int state fields, so each instance keeps its own state in those
 * ints.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.LastByteIndexOfCodePointNode.class)
final class TruffleStringFactory$LastByteIndexOfCodePointNodeGen extends TruffleString.LastByteIndexOfCodePointNode {

    /**
     * Each updater reaches one state int below by name through the lookup, and the helpers carve
     * disjoint bit ranges out of them.
     */
    private static final InlineSupport.StateField STATE_0_LastByteIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_LastByteIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    private static final InlineSupport.StateField STATE_2_LastByteIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_2_");

    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_LastByteIndexOfCodePointNode_UPDATER.subUpdater(0, 7)));
    /**
     * Takes bits 7 to 31 of state_0_, directly after the indexable helper's 7 bits at offset 0, so
     * 7 + 25 = 32 fills the int exactly.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_LastByteIndexOfCodePointNode_UPDATER.subUpdater(7, 25)));
    /**
     * Needs more bits than any one int has left, so it spans the low 16 bits of state_1_ and the
     * low 21 bits of state_2_.
     */
    private static final TStringInternalNodes.LastIndexOfCodePointRawNode INLINED_LAST_INDEX_OF_NODE_ = TStringInternalNodesFactory.LastIndexOfCodePointRawNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.LastIndexOfCodePointRawNode.class, STATE_1_LastByteIndexOfCodePointNode_UPDATER.subUpdater(0, 16), STATE_2_LastByteIndexOfCodePointNode_UPDATER.subUpdater(0, 21)));

    private static final TruffleStringFactory.LastByteIndexOfCodePointNodeGen.Uncached UNCACHED = new TruffleStringFactory.LastByteIndexOfCodePointNodeGen.Uncached();

    /**
     * These start at zero and are written only through the updaters; CompilationFinal lets
     * compiled code fold their bits as constants.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_2_;

    private TruffleStringFactory$LastByteIndexOfCodePointNodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString a, int fromIndex, int toIndex, int codepoint, TruffleString.Encoding expectedEncoding) {
        // The helpers go in the order doIndexOf takes them: indexable, code range, then search.
        return doIndexOf(a, fromIndex, toIndex, codepoint, expectedEncoding, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_NODE_, INLINED_LAST_INDEX_OF_NODE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.LastByteIndexOfCodePointNode create() {
        // Each call returns a new node with zeroed state, so separate call sites specialize
        // independently.
        return new TruffleStringFactory.LastByteIndexOfCodePointNodeGen();
    }

    @NeverDefault
    public static TruffleString.LastByteIndexOfCodePointNode getUncached() {
        // Built once at class initialization and returned by every call.
        return UNCACHED;
    }

}
