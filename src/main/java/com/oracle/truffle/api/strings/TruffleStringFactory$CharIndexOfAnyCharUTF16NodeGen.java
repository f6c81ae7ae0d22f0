/*
 * Searches a string for the first of several given chars by calling the inherited indexOfRaw with
 * three inlined helpers. All of their specialization state sits in two int fields of this
 * instance, split into fixed bit ranges. create gives a fresh node for a node tree, and
 * getUncached returns a single shared instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.CharIndexOfAnyCharUTF16Node.class)
final class TruffleStringFactory$CharIndexOfAnyCharUTF16NodeGen extends TruffleString.CharIndexOfAnyCharUTF16Node {

    /**
     * Each updater is resolved by field name through this class's lookup, so the field names below
     * must match these strings.
     */
    private static final StateField STATE_0_CharIndexOfAnyCharUTF16Node_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    private static final StateField STATE_1_CharIndexOfAnyCharUTF16Node_UPDATER = StateField.create(MethodHandles.lookup(), "state_1_");
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_CharIndexOfAnyCharUTF16Node_UPDATER.subUpdater(0, 7)));
    /**
     * Shares state_0_ with the indexable-conversion helper: bits 0 to 6 and bits 7 to 31 use 7 +
     * 25 = 32 bits, so the field is full.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_CharIndexOfAnyCharUTF16Node_UPDATER.subUpdater(7, 25)));
    /**
     * The char search helper needs only bits 0 to 2 of state_1_, 3 bits in all.
     */
    private static final TStringOpsNodes.IndexOfAnyCharNode INLINED_INDEX_OF_NODE_ = TStringOpsNodesFactory.IndexOfAnyCharNodeGen.inline(InlineTarget.create(TStringOpsNodes.IndexOfAnyCharNode.class, STATE_1_CharIndexOfAnyCharUTF16Node_UPDATER.subUpdater(0, 3)));

    private static final TruffleStringFactory.CharIndexOfAnyCharUTF16NodeGen.Uncached UNCACHED = new TruffleStringFactory.CharIndexOfAnyCharUTF16NodeGen.Uncached();

    /**
     * Compiled code treats these values as constants. The inlined helpers update them through the
     * updaters.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    private TruffleStringFactory$CharIndexOfAnyCharUTF16NodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString string, int fromIndex, int maxIndex, char[] values) {
        return indexOfRaw(string, fromIndex, maxIndex, values, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_NODE_, INLINED_INDEX_OF_NODE_);
    }

    @Override
    public NodeCost getCost() {
        // Reports a single specialization, unlike the shared uncached instance.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.CharIndexOfAnyCharUTF16Node create() {
        return new TruffleStringFactory.CharIndexOfAnyCharUTF16NodeGen();
    }

    @NeverDefault
    public static TruffleString.CharIndexOfAnyCharUTF16Node getUncached() {
        return UNCACHED;
    }
}
