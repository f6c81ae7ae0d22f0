/*
 * Cached byte-index-of-code-point search in which the three helper nodes (to-indexable conversion,
 * code range lookup for index math, raw code point search) are static inlined objects. Their
 * per-node state lives in this node's three int fields. execute passes the arguments and these
 * inlined helpers to doIndexOf, and the helpers read and write their own bit ranges through the
 * field updaters. That way each node instance keeps its own profile while the helper objects are
 * shared. create builds a fresh instance for a tree, and getUncached returns the shared instance
 * meant for calls outside one.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.ByteIndexOfCodePointNode.class)
final class TruffleStringFactory$ByteIndexOfCodePointNodeGen extends TruffleString.ByteIndexOfCodePointNode {

    /**
     * Updaters over the three state ints; sub-updaters carved from them give each inlined helper a
     * private bit range inside this node instead of a child node of its own.
     */
    private static final InlineSupport.StateField STATE_0_ByteIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_ByteIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    private static final InlineSupport.StateField STATE_2_ByteIndexOfCodePointNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_2_");
    /**
     * CompilationFinal lets compiled code treat the current bits as constants, so a change to them
     * must go through deoptimization.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_2_;

    /**
     * The to-indexable helper takes bits 0 to 6 of state_0_ (offset 0, length 7), and the code
     * range helper takes bits 7 to 31 (offset 7, length 25), so 7 + 25 fills the int exactly.
     */
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_ByteIndexOfCodePointNode_UPDATER.subUpdater(0, 7)));
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_0_ByteIndexOfCodePointNode_UPDATER.subUpdater(7, 25)));
    /**
     * The raw search helper needs more than one int leaves free, so it is given 16 bits of
     * state_1_ plus 21 bits of state_2_.
     */
    private static final TStringInternalNodes.IndexOfCodePointRawNode INLINED_INDEX_OF_NODE_ = TStringInternalNodesFactory.IndexOfCodePointRawNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.IndexOfCodePointRawNode.class, STATE_1_ByteIndexOfCodePointNode_UPDATER.subUpdater(0, 16), STATE_2_ByteIndexOfCodePointNode_UPDATER.subUpdater(0, 21)));

    /**
     * One shared uncached instance, returned by getUncached.
     */
    private static final TruffleStringFactory.ByteIndexOfCodePointNodeGen.Uncached UNCACHED = new TruffleStringFactory.ByteIndexOfCodePointNodeGen.Uncached();

    private TruffleStringFactory$ByteIndexOfCodePointNodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString a, int c, int fromIndex, int maxIndex, TruffleString.Encoding expectedEncoding) {
        return doIndexOf(a, c, fromIndex, maxIndex, expectedEncoding, INLINED_TO_INDEXABLE_NODE_, INLINED_GET_CODE_RANGE_NODE_, INLINED_INDEX_OF_NODE_);
    }

    @Override
    public NodeCost getCost() {
        // Always MONOMORPHIC, since execute has a single path with no state-dependent branches of
        // its own.
        return NodeCost.MONOMORPHIC;
    }

    /**
     * Creates a new specialized {@link TruffleString.ByteIndexOfCodePointNode} node.
     */
    @NeverDefault
    public static TruffleString.ByteIndexOfCodePointNode create() {
        return new TruffleStringFactory.ByteIndexOfCodePointNodeGen();
    }

    /**
     * Returns the uncached version of {@link TruffleString.ByteIndexOfCodePointNode}.
     */
    @NeverDefault
    public static TruffleString.ByteIndexOfCodePointNode getUncached() {
        return UNCACHED;
    }
}
