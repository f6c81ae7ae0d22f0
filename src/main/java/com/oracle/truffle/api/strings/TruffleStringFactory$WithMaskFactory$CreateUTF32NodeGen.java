/*
 * Builds a TruffleString.WithMask from a string and an int mask array by passing each execute call
 * straight to the inherited doCreate. The node keeps no fields, so the shared uncached instance
 * and any instance from create behave the same.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.WithMask.CreateUTF32Node.class)
final class TruffleStringFactory$WithMaskFactory$CreateUTF32NodeGen extends TruffleString.WithMask.CreateUTF32Node {

    private static final TruffleStringFactory.WithMaskFactory.CreateUTF32NodeGen.Uncached UNCACHED = new TruffleStringFactory.WithMaskFactory.CreateUTF32NodeGen.Uncached();

    private TruffleStringFactory$WithMaskFactory$CreateUTF32NodeGen() {
    }

    @Override
    public TruffleString.WithMask execute(AbstractTruffleString string, int[] mask) {
        return doCreate(string, mask);
    }

    @Override
    public NodeCost getCost() {
        // Always reports MONOMORPHIC, because execute has only one path and nothing to switch
        // between.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.WithMask.CreateUTF32Node create() {
        return new TruffleStringFactory.WithMaskFactory.CreateUTF32NodeGen();
    }

    @NeverDefault
    public static TruffleString.WithMask.CreateUTF32Node getUncached() {
        return UNCACHED;
    }

}
