/*
 * Uncached form of IntIndexOfAnyIntUTF32Node. execute passes the string, fromIndex, maxIndex and
 * values to the inherited indexOfRaw, together with the uncached ToIndexableNode and
 * IndexOfAnyIntNode helpers. One shared instance serves every caller, and no call leaves any
 * specialization state behind.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.IntIndexOfAnyIntUTF32Node.class)
@DenyReplace
final class TruffleStringFactory$IntIndexOfAnyIntUTF32NodeGen$Uncached extends TruffleString.IntIndexOfAnyIntUTF32Node {

    /**
     * Package-private; the only instance is the factory's UNCACHED field.
     */
    TruffleStringFactory$IntIndexOfAnyIntUTF32NodeGen$Uncached() {
    }

    /**
     * Runs behind a TruffleBoundary so the compiler does not inline this uncached path into
     * compiled code.
     */
    @Override
    @TruffleBoundary
    public int execute(AbstractTruffleString string, int fromIndex, int maxIndex, int[] values) {
         // Shared uncached helper nodes are passed in, so nothing is specialized or remembered
         // between calls.
         return indexOfRaw(string, fromIndex, maxIndex, values, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringOpsNodesFactory.IndexOfAnyIntNodeGen.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Megamorphic, because one instance handles every input without specializing.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // One shared instance serves every caller, so it must never be given a parent.
        return false;
    }
}
