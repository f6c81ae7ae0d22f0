/*
 * Per-node cache record for the code-point-set search. It holds the set object last specialized
 * on, the search node created from that set, and a state int where the outer node stores the
 * precise code range helper's bits. lookup_ returns a lookup from inside this class so the outer
 * class can build an updater over the private state field.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.ByteIndexOfCodePointSetNode.class)
@DenyReplace
final class TruffleStringFactory$ByteIndexOfCodePointSetNodeGen$IndexOfSpecializedData extends Node implements DSLSupport.SpecializationDataNode {

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int indexOfSpecialized_state_0_;
    @Node.Child TStringInternalNodes.IndexOfCodePointSetNode internalNode_;
    /**
     * Matched by reference (==) against the incoming set, so a different set object misses even if
     * its contents are equal.
     */
    @CompilerDirectives.CompilationFinal TruffleString.CodePointSet cachedCodePointSet_;

    TruffleStringFactory$ByteIndexOfCodePointSetNodeGen$IndexOfSpecializedData() {
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
