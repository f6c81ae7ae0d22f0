/*
 * Cached form of last-byte-index-of-string. execute forwards both strings, fromIndex, maxIndex,
 * tableA and the expected encoding to the inherited lastByteIndexOfString, along with five inlined
 * helpers: an indexable node and a code range node for each of a and b, and one raw string search
 * node. All helper state lives in this instance, split across six int state fields plus one child
 * node reference used by the search helper. create gives each call site its own instance, and
 * getUncached returns one shared instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.LastByteIndexOfStringNode.class)
final class TruffleStringFactory$LastByteIndexOfStringNodeGen extends TruffleString.LastByteIndexOfStringNode {

    /**
     * One updater per state int; the helpers below take non-overlapping bit ranges from these.
     */
    private static final InlineSupport.StateField STATE_0_LastByteIndexOfStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_LastByteIndexOfStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    private static final InlineSupport.StateField STATE_2_LastByteIndexOfStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_2_");
    private static final InlineSupport.StateField STATE_3_LastByteIndexOfStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_3_");
    private static final InlineSupport.StateField STATE_4_LastByteIndexOfStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_4_");
    private static final InlineSupport.StateField STATE_5_LastByteIndexOfStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_5_");

    /**
     * Helpers for a carry the A_ suffix and those for b the B_ suffix, and execute passes them in
     * that a-then-b order.
     */
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_A_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_LastByteIndexOfStringNode_UPDATER.subUpdater(0, 7)));
    /**
     * Shares state_0_ with the a-side helper: a uses bits 0 to 6 and b uses bits 7 to 13, leaving
     * bits 14 to 31 unused.
     */
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_B_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_LastByteIndexOfStringNode_UPDATER.subUpdater(7, 7)));
    /**
     * At 25 bits each, the two code range helpers cannot share one int, so a gets state_1_ and b
     * gets state_2_.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_A_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_1_LastByteIndexOfStringNode_UPDATER.subUpdater(0, 25)));
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_B_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_2_LastByteIndexOfStringNode_UPDATER.subUpdater(0, 25)));
    /**
     * Spans three ints (the low 24, 21 and 21 bits) and also needs a node reference, stored in
     * indexOfStringNode__field3_ and found by that exact name through the lookup.
     */
    private static final TStringInternalNodes.LastIndexOfStringRawNode INLINED_INDEX_OF_STRING_NODE_ = TStringInternalNodesFactory.LastIndexOfStringRawNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.LastIndexOfStringRawNode.class, STATE_3_LastByteIndexOfStringNode_UPDATER.subUpdater(0, 24), STATE_4_LastByteIndexOfStringNode_UPDATER.subUpdater(0, 21),
                    STATE_5_LastByteIndexOfStringNode_UPDATER.subUpdater(0, 21), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "indexOfStringNode__field3_", Node.class)));

    private static final TruffleStringFactory.LastByteIndexOfStringNodeGen.Uncached UNCACHED = new TruffleStringFactory.LastByteIndexOfStringNodeGen.Uncached();

    /**
     * Zero on construction and written only through the updaters; CompilationFinal lets compiled
     * code treat the bits as constants.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_2_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_3_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_4_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_5_;
    /**
     * Marked Child so a node the search helper stores here becomes part of this tree; renaming it
     * would break the ReferenceField lookup above.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node indexOfStringNode__field3_;

    private TruffleStringFactory$LastByteIndexOfStringNodeGen() {
    }

    @Override
    int execute(AbstractTruffleString a, AbstractTruffleString b, int fromIndex, int maxIndex, byte[] tableA, TruffleString.Encoding expectedEncoding) {
        // There is no TruffleBoundary here, unlike the uncached form, so partial evaluation can
        // compile this call together with its caller.
        return lastByteIndexOfString(a, b, fromIndex, maxIndex, tableA, expectedEncoding, INLINED_TO_INDEXABLE_NODE_A_, INLINED_TO_INDEXABLE_NODE_B_, INLINED_GET_CODE_RANGE_A_NODE_, INLINED_GET_CODE_RANGE_B_NODE_, INLINED_INDEX_OF_STRING_NODE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.LastByteIndexOfStringNode create() {
        // A fresh node per call site, so state bits are never shared between call sites.
        return new TruffleStringFactory.LastByteIndexOfStringNodeGen();
    }

    @NeverDefault
    public static TruffleString.LastByteIndexOfStringNode getUncached() {
        return UNCACHED;
    }

}
