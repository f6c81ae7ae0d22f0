/*
 * Runs the code-point-index-to-raw-index dispatch with no stored state, checking the six guards in
 * the same order as the inlined node on every call and calling the matching instance method. It
 * sits behind a Truffle boundary, so compiled callers call it rather than inline its guard chain.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString.Encoding;

@GeneratedBy(TStringInternalNodes.CodePointIndexToRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$CodePointIndexToRawNodeGen$Uncached extends TStringInternalNodes.CodePointIndexToRawNode {

    @TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, Encoding encoding, int fromIndex, int codePointIndex, boolean isCharIndex) {
        // Fixed width is tested first here as well, so inputs that meet several guards get the
        // same method as in the inlined node.
        if (TStringGuards.isFixedWidth(codeRangeA)) {
            return doFixed(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF8(encoding) && TStringGuards.isValid(codeRangeA)) {
            return utf8Valid(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF8(encoding) && TStringGuards.isBroken(codeRangeA)) {
            return utf8Broken(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF16(encoding) && TStringGuards.isValid(codeRangeA)) {
            return utf16Valid(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF16(encoding) && TStringGuards.isBroken(codeRangeA)) {
            return utf16Broken(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUnsupportedEncoding(encoding)) {
            return unsupported(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else {
            // Same failure condition as in the inlined node, reported with all eight call
            // arguments and no child nodes.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null, null}, node, a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex,
                            isCharIndex);
        }
    }

    /**
     * Megamorphic, since no case is ever ruled out.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * Not adoptable, so one instance can be shared by all callers without a parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
