/*
 * Cached form of the same search. execute calls the inherited indexOfRaw with two static inlined
 * helpers instead of child nodes. Those helpers keep their specialization bits in this node's
 * single state_0_ field, read and written through slices of STATE_UPDATER. Each instance therefore
 * carries one int of state and no children. create makes a new node with that field at zero, and
 * getUncached returns the shared Uncached instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.IntIndexOfAnyIntUTF32Node.class)
final class TruffleStringFactory$IntIndexOfAnyIntUTF32NodeGen extends TruffleString.IntIndexOfAnyIntUTF32Node {

    /**
     * All specialization state of both inlined helpers lives in the single int field state_0_.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * ToIndexableNode owns bits 0 to 6 of state_0_. Resizing its range requires shifting the range
     * below.
     */
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE = TruffleStringFactory.ToIndexableNodeGen.inline(InlineTarget.create(
                    TruffleString.ToIndexableNode.class,
                    TruffleStringFactory.IntIndexOfAnyIntUTF32NodeGen.STATE_UPDATER.subUpdater(0, 7)));
    /**
     * IndexOfAnyIntNode owns bits 7 to 11, directly after the 7 bits above, so 12 bits of state_0_
     * are used.
     */
    private static final TStringOpsNodes.IndexOfAnyIntNode INLINED_INDEX_OF_NODE = TStringOpsNodesFactory.IndexOfAnyIntNodeGen.inline(InlineTarget.create(
                    TStringOpsNodes.IndexOfAnyIntNode.class,
                    TruffleStringFactory.IntIndexOfAnyIntUTF32NodeGen.STATE_UPDATER.subUpdater(7, 5)));
    /**
     * Single shared instance returned by getUncached.
     */
    private static final TruffleStringFactory.IntIndexOfAnyIntUTF32NodeGen.Uncached UNCACHED = new TruffleStringFactory.IntIndexOfAnyIntUTF32NodeGen.Uncached();

    /**
     * Written only through STATE_UPDATER; compiled code treats its value as a constant until it
     * changes.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    /**
     * Private; instances come only from create.
     */
    private TruffleStringFactory$IntIndexOfAnyIntUTF32NodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString string, int fromIndex, int maxIndex, int[] values) {
         // The static inlined helpers keep no state of their own; they read and update this node's
         // state_0_.
         return indexOfRaw(string, fromIndex, maxIndex, values, INLINED_TO_INDEXABLE_NODE, INLINED_INDEX_OF_NODE);
    }

    /**
     * Always reports monomorphic without reading state_0_, so whatever variety the inlined helpers
     * have seen is not reflected here.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    /**
     * Never null. state_0_ starts at zero, so both inlined helpers begin unspecialized on a new
     * node.
     */
    @NeverDefault
    public static TruffleString.IntIndexOfAnyIntUTF32Node create() {
        return new TruffleStringFactory.IntIndexOfAnyIntUTF32NodeGen();
    }

    /**
     * Always the same object. It is not adoptable, so it is used without a parent.
     */
    @NeverDefault
    public static TruffleString.IntIndexOfAnyIntUTF32Node getUncached() {
        return UNCACHED;
    }
}
