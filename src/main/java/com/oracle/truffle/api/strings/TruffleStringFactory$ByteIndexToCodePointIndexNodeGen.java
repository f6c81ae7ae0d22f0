/*
 * Converts a byte index range of a string into a code point index by calling the inherited
 * translate with three inlined helpers. The helpers keep their state in this instance's two int
 * fields instead of in objects of their own. As a result, each instance from create specializes on
 * its own, while getUncached returns one shared stateless instance.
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

@GeneratedBy(TruffleString.ByteIndexToCodePointIndexNode.class)
final class TruffleStringFactory$ByteIndexToCodePointIndexNodeGen extends TruffleString.ByteIndexToCodePointIndexNode {

    /**
     * The updaters are bound by field name through this class's lookup, so the state fields below
     * must keep these exact names.
     */
    private static final StateField STATE_0_ByteIndexToCodePointIndexNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    private static final StateField STATE_1_ByteIndexToCodePointIndexNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_1_");
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_ByteIndexToCodePointIndexNode_UPDATER.subUpdater(0, 7)));
    /**
     * With the indexable-conversion helper, this fills state_0_ exactly: bits 0 to 6 plus bits 7
     * to 31 give 7 + 25 = 32. Adding a bit to either helper would need another field.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_ByteIndexToCodePointIndexNode_UPDATER.subUpdater(7, 25)));
    /**
     * The index conversion helper uses only bits 0 to 9 of state_1_, which leaves bits 10 to 31
     * free.
     */
    private static final TStringInternalNodes.RawIndexToCodePointIndexNode INLINED_RAW_INDEX_TO_CODE_POINT_INDEX_NODE_ = TStringInternalNodesFactory.RawIndexToCodePointIndexNodeGen.inline(InlineTarget.create(TStringInternalNodes.RawIndexToCodePointIndexNode.class, STATE_1_ByteIndexToCodePointIndexNode_UPDATER.subUpdater(0, 10)));

    private static final TruffleStringFactory.ByteIndexToCodePointIndexNodeGen.Uncached UNCACHED = new TruffleStringFactory.ByteIndexToCodePointIndexNodeGen.Uncached();

    /**
     * Compiled code treats these values as constants. The helpers change them through the updaters
     * above.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    private TruffleStringFactory$ByteIndexToCodePointIndexNodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString string, int fromByteIndex, int toByteIndex, TruffleString.Encoding expectedEncoding) {
        return translate(string, fromByteIndex, toByteIndex, expectedEncoding, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_NODE_, INLINED_RAW_INDEX_TO_CODE_POINT_INDEX_NODE_);
    }

    @Override
    public NodeCost getCost() {
        // Reports a single specialization, unlike the megamorphic cost reported by the shared
        // uncached instance.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.ByteIndexToCodePointIndexNode create() {
        return new TruffleStringFactory.ByteIndexToCodePointIndexNodeGen();
    }

    @NeverDefault
    public static TruffleString.ByteIndexToCodePointIndexNode getUncached() {
        return UNCACHED;
    }
}
