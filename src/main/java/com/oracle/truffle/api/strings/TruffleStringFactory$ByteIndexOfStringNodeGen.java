/*
 * Finds one string inside another by byte index, keeping all specialization state in five int
 * fields of each instance. The five helper nodes are static inlined singletons with no state of
 * their own. Each one is bound to a bit range of those fields, so execute just hands all five
 * helpers to the inherited indexOfString. create gives a fresh node for a node tree, and
 * getUncached returns one shared instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.ByteIndexOfStringNode.class)
final class TruffleStringFactory$ByteIndexOfStringNodeGen extends TruffleString.ByteIndexOfStringNode {

    /**
     * Each updater is bound by name to the matching int field below through this class's lookup,
     * so renaming a field breaks class initialization.
     */
    private static final StateField STATE_0_ByteIndexOfStringNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    private static final StateField STATE_1_ByteIndexOfStringNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_1_");
    private static final StateField STATE_2_ByteIndexOfStringNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_2_");
    private static final StateField STATE_3_ByteIndexOfStringNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_3_");
    private static final StateField STATE_4_ByteIndexOfStringNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_4_");
    /**
     * The two indexable-conversion helpers, one per string argument, split state_0_ into bits 0 to
     * 6 and bits 7 to 13. The ranges must not overlap, or one helper would overwrite the other's
     * state.
     */
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_A_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_ByteIndexOfStringNode_UPDATER.subUpdater(0, 7)));
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_B_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_ByteIndexOfStringNode_UPDATER.subUpdater(7, 7)));
    /**
     * Each code-range helper takes 25 bits, and each uses its own field because two 25-bit ranges
     * cannot fit in one 32-bit int.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_A_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_1_ByteIndexOfStringNode_UPDATER.subUpdater(0, 25)));
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_B_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_2_ByteIndexOfStringNode_UPDATER.subUpdater(0, 25)));
    /**
     * The raw search helper needs more state than one int holds. It spreads across 24 bits of
     * state_3_ and 21 bits of state_4_, and it keeps a node reference in
     * indexOfStringNode__field2_.
     */
    private static final TStringInternalNodes.IndexOfStringRawNode INLINED_INDEX_OF_STRING_NODE_ = TStringInternalNodesFactory.IndexOfStringRawNodeGen.inline(InlineTarget.create(TStringInternalNodes.IndexOfStringRawNode.class, STATE_3_ByteIndexOfStringNode_UPDATER.subUpdater(0, 24), STATE_4_ByteIndexOfStringNode_UPDATER.subUpdater(0, 21), ReferenceField.create(MethodHandles.lookup(), "indexOfStringNode__field2_", Node.class)));

    private static final TruffleStringFactory.ByteIndexOfStringNodeGen.Uncached UNCACHED = new TruffleStringFactory.ByteIndexOfStringNodeGen.Uncached();

    /**
     * Compiled code reads these fields as constants, and this class only reaches them through the
     * updaters above.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;
    @CompilationFinal @UnsafeAccessedField private int state_2_;
    @CompilationFinal @UnsafeAccessedField private int state_3_;
    @CompilationFinal @UnsafeAccessedField private int state_4_;
    /**
     * Child slot used by the raw search helper, so a node it stores here is adopted into this
     * node's tree.
     */
    @Child @UnsafeAccessedField private Node indexOfStringNode__field2_;

    private TruffleStringFactory$ByteIndexOfStringNodeGen() {
    }

    @Override
    int execute(AbstractTruffleString string, AbstractTruffleString searchString, int fromIndex, int maxIndex, byte[] tables, TruffleString.Encoding encoding) {
        return indexOfString(string, searchString, fromIndex, maxIndex, tables, encoding, INLINED_TO_INDEXABLE_NODE_A_, INLINED_TO_INDEXABLE_NODE_B_, INLINED_GET_CODE_RANGE_A_NODE_, INLINED_GET_CODE_RANGE_B_NODE_, INLINED_INDEX_OF_STRING_NODE_);
    }

    @Override
    public NodeCost getCost() {
        // Reports a single specialization, unlike the shared instance from getUncached.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.ByteIndexOfStringNode create() {
        return new TruffleStringFactory.ByteIndexOfStringNodeGen();
    }

    @NeverDefault
    public static TruffleString.ByteIndexOfStringNode getUncached() {
        return UNCACHED;
    }
}
