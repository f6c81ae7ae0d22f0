/*
 * Runs a backward step of a TruffleStringIterator with no cached state, for callers without a node
 * to hold flags. Each call tests the same nine guards in the same order as the inlined backward
 * form, including fixed's fixed-width-only guard and fixedValid's non-default-variant check. The
 * first match runs, and the four raw-reading cases receive the shared uncached raw-read node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleStringIterator.InternalPreviousNode.class)
@DenyReplace
@SuppressWarnings("unchecked")
final class TruffleStringIteratorFactory$InternalPreviousNodeGen$Uncached extends TruffleStringIterator.InternalPreviousNode {

    /**
     * A boundary, so compiled code calls this method instead of inlining the full guard chain;
     * $this is only forwarded.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    int executeInternal(Node $this, TruffleStringIterator it, DecodingErrorHandler errorHandling) {
        if (TStringGuards.isFixedWidth(it.codeRangeA) && TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalPreviousNode.fixed($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isUpToValidFixedWidth(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalPreviousNode.fixedValid($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isAscii(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalPreviousNode.brokenAscii($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isUTF32(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            return TruffleStringIterator.InternalPreviousNode.brokenUTF32($this, it, errorHandling, TStringOpsNodesFactory.RawReadValueNodeGen.getUncached());
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            return TruffleStringIterator.InternalPreviousNode.utf8Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            return TruffleStringIterator.InternalPreviousNode.utf8Broken(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            return TruffleStringIterator.InternalPreviousNode.utf16Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            return TruffleStringIterator.InternalPreviousNode.utf16Broken(it, errorHandling);
        }
        if (TStringGuards.isUnsupportedEncoding(it.encoding)) {
            return TruffleStringIterator.InternalPreviousNode.unsupported(it, errorHandling);
        }
        // Thrown when no guard holds; with no state to record, every such call throws.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, $this, it, errorHandling);
    }

    /**
     * MEGAMORPHIC because every specialization is reachable on each call and nothing is ever
     * narrowed.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * False so one stateless instance can be shared without being tied to a single parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
