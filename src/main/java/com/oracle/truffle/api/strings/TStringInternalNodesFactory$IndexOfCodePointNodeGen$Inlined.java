/*
 * Searches a range of a string's array for a code point through the inlined node form. There are
 * two paths. Fixed-width strides go to doFixedWidth, and other strides go to decode. Bits 0 and 1
 * of the first state field record which paths are active. A call whose path is not yet active
 * drops to the interpreter, sets that path's bit, and runs it. The helpers keep their state in
 * slices of the two state fields on the caller's node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.IndexOfCodePointNode.class)
@DenyReplace
final class TStringInternalNodesFactory$IndexOfCodePointNodeGen$Inlined extends TStringInternalNodes.IndexOfCodePointNode {

    /**
     * 14 bits. Bit 0 marks the fixed-width path as active, bit 1 marks the decoding path, and bits
     * 2-13 belong to the raw index-of helper.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * 21 bits, used entirely by the iterator's next-code-point helper on the decoding path.
     */
    private final InlineSupport.StateField state_1_;
    private final TStringOpsNodes.RawIndexOfCodePointNode fixedWidth_indexOfNode_;
    private final TruffleStringIterator.InternalNextNode decode_nextNode_;

    private static final boolean $assertionsOff = !TStringInternalNodesFactory.class.desiredAssertionStatus();

    TStringInternalNodesFactory$IndexOfCodePointNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        if (!$assertionsOff && !inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.IndexOfCodePointNode.class)) {
            throw new AssertionError();
        }
        this.state_0_ = inlineTarget.getState(0, 14);
        this.state_1_ = inlineTarget.getState(1, 21);
        this.fixedWidth_indexOfNode_ = TStringOpsNodesFactory.RawIndexOfCodePointNodeGen.inline(InlineSupport.InlineTarget.create(TStringOpsNodes.RawIndexOfCodePointNode.class, state_0_.subUpdater(2, 12)));
        this.decode_nextNode_ = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_1_.subUpdater(0, 21)));
    }

    @Override
    int execute(Node node, AbstractTruffleString string, Object arrayA, int stride, TruffleString.Encoding encoding, int fromIndex, int toIndex, int searchChar) {
        // Reads the active bits once. A zero state means no path is active yet, so control goes
        // straight to specialization.
        int s0 = state_0_.get(node);
        {
            if ((s0 & 0b11) != 0 /* is-active doFixedWidth(AbstractTruffleString, Object, int, Encoding, int, int, int, RawIndexOfCodePointNode) || decode(AbstractTruffleString, Object, int, Encoding, int, int, int, InternalNextNode) */) {
                // The stride guard is rechecked even when bit 0 is set, because both bits can be
                // active at once and the stride decides the path.
                if ((s0 & 0b1) != 0 /* is-active doFixedWidth(AbstractTruffleString, Object, int, Encoding, int, int, int, RawIndexOfCodePointNode) */ && (TStringGuards.isFixedWidth(stride))) {
                    if (!$assertionsOff && !(InlineSupport.validate(node, state_0_))) {
                        throw new AssertionError();
                    }
                    return TStringInternalNodes.IndexOfCodePointNode.doFixedWidth(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar, fixedWidth_indexOfNode_);
                }
                // Reached when the fixed-width path is inactive or its guard failed. For example,
                // with s0 = 0b11 and a non-fixed-width stride, the call runs decode.
                if ((s0 & 0b10) != 0 /* is-active decode(AbstractTruffleString, Object, int, Encoding, int, int, int, InternalNextNode) */ && (!TStringGuards.isFixedWidth(stride))) {
                    if (!$assertionsOff && !(InlineSupport.validate(node, state_1_))) {
                        throw new AssertionError();
                    }
                    return TStringInternalNodes.IndexOfCodePointNode.decode(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar, decode_nextNode_);
                }
            }
        }
        // A path not yet marked active was needed, so compiled code is invalidated before the
        // state changes, and recompilation then sees the new bit.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar);
    }

    /**
     * Runs in the interpreter. It ORs in the matching path's bit and runs that path. Bits already
     * set stay set. Example: a fixed-width call on fresh state gives s0 = 0b1, and a later decode
     * call gives s0 = 0b11.
     */
    private int executeAndSpecialize(Node node, AbstractTruffleString string, Object arrayA, int stride, TruffleString.Encoding encoding, int fromIndex, int toIndex, int searchChar) {
        int s0 = state_0_.get(node);
        if (TStringGuards.isFixedWidth(stride)) {
            // Sets the bit before the call, so later executions take the fast path for this
            // stride.
            state_0_.set(node, s0 | (0b1)/* add-active doFixedWidth(AbstractTruffleString, Object, int, Encoding, int, int, int, RawIndexOfCodePointNode) */);
            if (!$assertionsOff && !(InlineSupport.validate(node, state_0_))) {
                throw new AssertionError();
            }
            return TStringInternalNodes.IndexOfCodePointNode.doFixedWidth(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar, fixedWidth_indexOfNode_);
        } else if (!TStringGuards.isFixedWidth(stride)) {
            state_0_.set(node, s0 | (0b10)/* add-active decode(AbstractTruffleString, Object, int, Encoding, int, int, int, InternalNextNode) */);
            // The decoding path's helper lives in the second state field, so that field is the one
            // validated here.
            if (!$assertionsOff && !(InlineSupport.validate(node, state_1_))) {
                throw new AssertionError();
            }
            return TStringInternalNodes.IndexOfCodePointNode.decode(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar, decode_nextNode_);
        } else {
            // Reports the inputs when neither guard holds, with one null node entry for each of
            // the eight supplied values.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null, null, null}, node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar);
        }
    }

    @Override
    public boolean isAdoptable() {
        // Returns false because all state lives on the passed node, so the instance is never
        // adopted into a tree.
        return false;
    }
}
