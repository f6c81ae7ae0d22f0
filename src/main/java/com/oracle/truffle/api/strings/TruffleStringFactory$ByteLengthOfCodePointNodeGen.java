/*
 * Returns the byte length of the code point at a byte offset by calling the inherited translate
 * with three inlined helpers. Their state lives in bit ranges of this instance's two int fields.
 * So each instance from create specializes separately, while getUncached returns one shared
 * instance that keeps no state.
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

@GeneratedBy(TruffleString.ByteLengthOfCodePointNode.class)
final class TruffleStringFactory$ByteLengthOfCodePointNodeGen extends TruffleString.ByteLengthOfCodePointNode {

    /**
     * The updaters find their fields by the names given here, so those names and the field
     * declarations must stay in step.
     */
    private static final StateField STATE_0_ByteLengthOfCodePointNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    private static final StateField STATE_1_ByteLengthOfCodePointNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_1_");
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_ByteLengthOfCodePointNode_UPDATER.subUpdater(0, 7)));
    /**
     * With the indexable-conversion helper this uses all of state_0_: bits 0 to 6 plus bits 7 to
     * 31 give 7 + 25 = 32 bits.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_ByteLengthOfCodePointNode_UPDATER.subUpdater(7, 25)));
    /**
     * The code point length helper takes bits 0 to 26 of state_1_, which is 27 of its 32 bits.
     */
    private static final TStringInternalNodes.ByteLengthOfCodePointNode INLINED_BYTE_LENGTH_OF_CODE_POINT_NODE_ = TStringInternalNodesFactory.ByteLengthOfCodePointNodeGen.inline(InlineTarget.create(TStringInternalNodes.ByteLengthOfCodePointNode.class, STATE_1_ByteLengthOfCodePointNode_UPDATER.subUpdater(0, 27)));

    private static final TruffleStringFactory.ByteLengthOfCodePointNodeGen.Uncached UNCACHED = new TruffleStringFactory.ByteLengthOfCodePointNodeGen.Uncached();

    /**
     * Compiled code treats these values as constants, and they change only through the helpers'
     * updaters.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    private TruffleStringFactory$ByteLengthOfCodePointNodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString string, int byteOffset, TruffleString.Encoding encoding, TruffleString.ErrorHandling errorHandling) {
        return translate(string, byteOffset, encoding, errorHandling, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_NODE_, INLINED_BYTE_LENGTH_OF_CODE_POINT_NODE_);
    }

    @Override
    public NodeCost getCost() {
        // Reports a single specialization, unlike the shared uncached instance.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.ByteLengthOfCodePointNode create() {
        return new TruffleStringFactory.ByteLengthOfCodePointNodeGen();
    }

    @NeverDefault
    public static TruffleString.ByteLengthOfCodePointNode getUncached() {
        return UNCACHED;
    }
}
