/*
 * Runs a forward step of a TruffleStringIterator with no cached state at all, for callers that
 * have no node to hold flags. Each call walks the same nine guards in the same order as the
 * inlined form and runs the first match. The four specializations that read raw values get the
 * shared uncached raw-read node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleStringIterator.InternalNextNode.class)
@DenyReplace
@SuppressWarnings("unchecked")
final class TruffleStringIteratorFactory$InternalNextNodeGen$Uncached extends TruffleStringIterator.InternalNextNode {

    /**
     * Marked as a boundary, so compiled callers call it rather than inlining the whole guard
     * chain; $this is only passed on to the specializations.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    int executeInternal(Node $this, TruffleStringIterator it, DecodingErrorHandler errorHandling) {
        if ((TStringGuards.isUTF32(it.encoding) || TStringGuards.isFixedWidth(it.codeRangeA)) && TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalNextNode.fixed($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isUpToValidFixedWidth(it.codeRangeA)) {
            return TruffleStringIterator.InternalNextNode.fixedValid($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isAscii(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalNextNode.brokenAscii($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isUTF32(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalNextNode.brokenUTF32($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            return TruffleStringIterator.InternalNextNode.utf8Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            return TruffleStringIterator.InternalNextNode.utf8Broken(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            return TruffleStringIterator.InternalNextNode.utf16Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            return TruffleStringIterator.InternalNextNode.utf16Broken(it, errorHandling);
        }
        if (TStringGuards.isUnsupportedEncoding(it.encoding)) {
            return TruffleStringIterator.InternalNextNode.unsupported(it, errorHandling);
        }
        // Thrown when no guard holds; unlike the inlined form, nothing is recorded, so every such
        // call throws again.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, $this, it, errorHandling);
    }

    /**
     * Reports MEGAMORPHIC because every specialization stays reachable on each call and no choice
     * is ever narrowed.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * False because this one instance is shared by every caller through the factory and must not
     * be tied to a single parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
