/*
 * Finds the last index of a code point in inlined form, with state kept in caller-owned fields.
 * execute picks doFixedWidth when isFixedWidth(offsetA) holds and its flag is set, or decode when
 * the guard fails and its flag is set. Otherwise it invalidates compiled code, and
 * executeAndSpecialize ORs in the flag for the matching path and runs it. Both flags can end up
 * set, after which either path runs without respecializing.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.LastIndexOfCodePointNode.class)
@DenyReplace
final class TStringInternalNodesFactory$LastIndexOfCodePointNodeGen$Inlined extends TStringInternalNodes.LastIndexOfCodePointNode {

    /**
     * Bit 0 marks doFixedWidth and bit 1 marks decode; bits 2 to 13 belong to the nested
     * fixed-width search node.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * Holds only the decoder's state.
     */
    private final InlineSupport.StateField state_1_;
    private final TStringOpsNodes.RawLastIndexOfCodePointNode fixedWidth_lastIndexOfNode_;
    private final TruffleStringIterator.InternalNextNode decode_nextNode_;

    TStringInternalNodesFactory$LastIndexOfCodePointNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.LastIndexOfCodePointNode.class);
        // The 14 bits split as 2 own flags plus 12 bits for the nested search node.
        this.state_0_ = target.getState(0, 14);
        this.state_1_ = target.getState(1, 21);
        // The 12 bits start at offset 2, so they fill bits 2 to 13 and end at the field's width.
        this.fixedWidth_lastIndexOfNode_ = TStringOpsNodesFactory.RawLastIndexOfCodePointNodeGen.inline(InlineSupport.InlineTarget.create(TStringOpsNodes.RawLastIndexOfCodePointNode.class, state_0_.subUpdater(2, 12)));
        // The decoder takes all 21 bits of the second state field.
        this.decode_nextNode_ = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_1_.subUpdater(0, 21)));
    }

    @Override
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, TruffleString.Encoding encoding, int fromIndex, int codepoint, int maxIndex) {
        // The state is read from $node each call, because the field objects hold no values
        // themselves.
        int state_0 = state_0_.get($node);
        // Zero means no path is active yet, so both checks are skipped.
        if ((state_0 & 0b11) != 0 /* is-active fixedWidth(RawLastIndexOfCodePointNode) || decode(InternalNextNode) */) {
            // doFixedWidth is tried first and needs its flag together with isFixedWidth(offsetA).
            if ((state_0 & 0b1) != 0 /* is-active fixedWidth(RawLastIndexOfCodePointNode) */ && TStringGuards.isFixedWidth(offsetA /* is-fixedWidth-start */)) {
                assert InlineSupport.validate($node, state_0_);
                return TStringInternalNodes.LastIndexOfCodePointNode.doFixedWidth($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex, fixedWidth_lastIndexOfNode_);
            } else if ((state_0 & 0b10) != 0 /* is-active decode(InternalNextNode) */ && !TStringGuards.isFixedWidth(offsetA /* is-decode-start */)) {
                assert InlineSupport.validate($node, state_1_);
                return TStringInternalNodes.LastIndexOfCodePointNode.decode($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex, decode_nextNode_);
            }
        }
        // No active path fits, so compiled code is dropped before the state is updated.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex);
    }

    private int executeAndSpecialize(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, TruffleString.Encoding encoding, int fromIndex, int codepoint, int maxIndex) {
        // The state is read again so an existing flag is kept; for example, 0b10 with a
        // fixed-width offset becomes 0b11.
        int state_0 = state_0_.get($node);
        if (TStringGuards.isFixedWidth(offsetA /* is-fixedWidth-start */)) {
            state_0 = state_0 | 0b1 /* activate fixedWidth(RawLastIndexOfCodePointNode) */;
            // The flag is written before the search runs, so the next call can take the fast path.
            state_0_.set($node, state_0);
            assert InlineSupport.validate($node, state_0_);
            return TStringInternalNodes.LastIndexOfCodePointNode.doFixedWidth($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex, fixedWidth_lastIndexOfNode_);
        } else if (!TStringGuards.isFixedWidth(offsetA /* is-decode-start */)) {
            state_0 = state_0 | 0b10 /* activate decode(InternalNextNode) */;
            state_0_.set($node, state_0);
            assert InlineSupport.validate($node, state_1_);
            return TStringInternalNodes.LastIndexOfCodePointNode.decode($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex, decode_nextNode_);
        } else {
            // Reached only if both guards fail; eight nulls pair with the eight reported values,
            // $node included.
            throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null }, $node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex);
        }
    }

    @Override
    public boolean isAdoptable() {
        // Returns false so this accessor object is never adopted; the owning node comes in as
        // $node.
        return false;
    }

}
