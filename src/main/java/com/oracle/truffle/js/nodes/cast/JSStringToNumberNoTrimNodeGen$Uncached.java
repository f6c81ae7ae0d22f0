/*
 * Converts a TruffleString to a double without keeping any per-node state, testing the guards on
 * every call in a fixed order: empty string, a leading I, the NaN case, hex, octal, binary, and
 * last a valid double prefix. Every helper node passed along is the library's uncached variant, so
 * nothing is cached or specialized between calls. JSStringToNumberNoTrimNodeGen.getUncached
 * returns one shared instance of this class.
 */
package com.oracle.truffle.js.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;

/**
 * DenyReplace together with isAdoptable returning false keeps the instance out of any node tree,
 * so the same object can serve every caller.
 */
@GeneratedBy(JSStringToNumberNoTrimNode.class)
@DenyReplace
final class JSStringToNumberNoTrimNodeGen$Uncached extends JSStringToNumberNoTrimNode {

    /**
     * TruffleBoundary keeps this all-guards path out of compiled code.
     */
    @Override
    @TruffleBoundary
    double executeNoTrim(final TruffleString string) {
        // Branch order decides ties: a string meeting several guards takes the first. This chain
        // has no doSmallPosInt or doInteger branch, so digit strings that fail the hex, octal and
        // binary tests reach doDouble when startsWithValidDouble accepts them.
        if ((JSGuards.stringLength(string) == 0)) {
            return JSStringToNumberNoTrimNode.doLengthIsZero(string);
        } else if ((JSStringToNumberNoTrimNode.startsWithI(string, TruffleString.ReadCharUTF16Node.getUncached()))) {
            return JSStringToNumberNoTrimNode.doInfinity(string, this, InlinedConditionProfile.getUncached(), TruffleString.RegionEqualByteIndexNode.getUncached(), TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSGuards.stringLength(string) > 0) && !(JSStringToNumberNoTrimNode.startsWithI(string, TruffleString.ReadCharUTF16Node.getUncached())) && !(JSStringToNumberNoTrimNode.startsWithValidDouble(string, TruffleString.ReadCharUTF16Node.getUncached())) && !(JSStringToNumberNoTrimNode.isHex(string, TruffleString.ReadCharUTF16Node.getUncached())) && !(JSStringToNumberNoTrimNode.isOctal(string, TruffleString.ReadCharUTF16Node.getUncached())) && !(JSStringToNumberNoTrimNode.isBinary(string, TruffleString.ReadCharUTF16Node.getUncached()))) {
            return JSStringToNumberNoTrimNode.doNaN(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSStringToNumberNoTrimNode.isHex(string, TruffleString.ReadCharUTF16Node.getUncached())) && (JSGuards.stringLength(string) <= 15)) {
            return JSStringToNumberNoTrimNode.doHexSafe(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSStringToNumberNoTrimNode.isHex(string, TruffleString.ReadCharUTF16Node.getUncached())) && (JSGuards.stringLength(string) > 15)) {
            return JSStringToNumberNoTrimNode.doHex(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSStringToNumberNoTrimNode.isOctal(string, TruffleString.ReadCharUTF16Node.getUncached())) && (JSGuards.stringLength(string) <= 19)) {
            return JSStringToNumberNoTrimNode.doOctalSafe(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSStringToNumberNoTrimNode.isOctal(string, TruffleString.ReadCharUTF16Node.getUncached())) && (JSGuards.stringLength(string) > 19)) {
            return JSStringToNumberNoTrimNode.doOctal(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSStringToNumberNoTrimNode.isBinary(string, TruffleString.ReadCharUTF16Node.getUncached())) && (JSGuards.stringLength(string) <= 55)) {
            return JSStringToNumberNoTrimNode.doBinarySafe(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSStringToNumberNoTrimNode.isBinary(string, TruffleString.ReadCharUTF16Node.getUncached())) && (JSGuards.stringLength(string) > 55)) {
            return JSStringToNumberNoTrimNode.doBinary(string, TruffleString.ReadCharUTF16Node.getUncached());
        } else if ((JSGuards.stringLength(string) > 0) && (JSStringToNumberNoTrimNode.startsWithValidDouble(string, TruffleString.ReadCharUTF16Node.getUncached()))) {
            return JSStringToNumberNoTrimNode.doDouble(string, TruffleString.ReadCharUTF16Node.getUncached());
        }
        // Reached only when no guard holds; the exception gets this node, a one-element node array
        // holding null, and the string.
        Node node__ = null;
        throw new UnsupportedSpecializationException(this, new Node[] {node__}, string);
    }

    @Override
    public NodeCost getCost() {
        // MEGAMORPHIC because every call re-evaluates all guards.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
