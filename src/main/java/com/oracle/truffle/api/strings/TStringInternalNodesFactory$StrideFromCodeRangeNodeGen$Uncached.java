/*
 * Gives the same result as the inlined node with no cached state. Each call checks for UTF-16,
 * then UTF-32, then neither, and calls doUTF16, doUTF32 or doOther.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringInternalNodes.StrideFromCodeRangeNode.class)
@DenyReplace
final  class TStringInternalNodesFactory$StrideFromCodeRangeNodeGen$Uncached extends TStringInternalNodes.StrideFromCodeRangeNode {
    TStringInternalNodesFactory$StrideFromCodeRangeNodeGen$Uncached() {
    }

    /**
     * The TruffleBoundary stops compilation at this dispatch. Since the last guard is the negation
     * of the first two, every encoding reaches one of the three calls.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node thisNode_, int codeRange, TruffleString.Encoding encoding) {
        if (TStringGuards.isUTF16(encoding)) {
            return doUTF16(codeRange, encoding);
        }
        if (TStringGuards.isUTF32(encoding)) {
            return doUTF32(codeRange, encoding);
        }
        if ((!(TStringGuards.isUTF16(encoding)) && !(TStringGuards.isUTF32(encoding)))) {
            return doOther(codeRange, encoding);
        }
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null }, thisNode_, codeRange, encoding);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
