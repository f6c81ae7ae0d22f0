/*
 * Runs index-of-string search in inlined form: the specialization flags and the state of nested
 * nodes sit in fields owned by the caller, and this object holds only their accessors. execute
 * reads the state word from $node. If a flag is set and its guard still holds, it calls direct for
 * fixed-width offsets or decode otherwise. If no path fits, it leaves compiled code and calls
 * executeAndSpecialize, which sets the matching flag and runs that path. Flags are only ever
 * added, so once both are set either path runs without respecializing.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.InternalIndexOfStringNode.class)
@DenyReplace
final class TStringInternalNodesFactory$InternalIndexOfStringNodeGen$Inlined extends TStringInternalNodes.InternalIndexOfStringNode {

    /**
     * Bit 0 marks direct and bit 1 marks decode; the higher bits are lent to nested nodes by the
     * constructor.
     */
    private final InlineSupport.StateField state_0_;
    private final InlineSupport.StateField state_1_;
    /**
     * Reference slot handed to the inlined RawIndexOfStringNode.
     */
    private final InlineSupport.ReferenceField<Node> direct_indexOfStringNode__field1_;
    private final TStringOpsNodes.RawIndexOfStringNode direct_indexOfStringNode_;
    /**
     * Decoder for the first string in the decode path; its state lives in bits 3 to 23 of
     * state_0_.
     */
    private final TruffleStringIterator.InternalNextNode decode_nextNodeA_;
    /**
     * Decoder for the second string; all of its state lives in state_1_.
     */
    private final TruffleStringIterator.InternalNextNode decode_nextNodeB_;

    TStringInternalNodesFactory$InternalIndexOfStringNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.InternalIndexOfStringNode.class);
        // The 24 bits split as 2 own flags, plus 1 bit for the raw search node, plus 21 bits for
        // the first decoder.
        this.state_0_ = target.getState(0, 24);
        // All 21 bits go to the second decoder, since state_0_ has no room left.
        this.state_1_ = target.getState(1, 21);
        this.direct_indexOfStringNode__field1_ = target.getReference(2, Node.class);
        // Takes one bit at offset 2, just above the two flags, together with the reference field.
        this.direct_indexOfStringNode_ = TStringOpsNodesFactory.RawIndexOfStringNodeGen.inline(InlineSupport.InlineTarget.create(TStringOpsNodes.RawIndexOfStringNode.class, state_0_.subUpdater(2, 1), direct_indexOfStringNode__field1_));
        // Takes 21 bits starting at offset 3, which ends exactly at bit 23 of the 24-bit field.
        this.decode_nextNodeA_ = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_0_.subUpdater(3, 21)));
        this.decode_nextNodeB_ = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_1_.subUpdater(0, 21)));
    }

    @Override
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, AbstractTruffleString b, Object arrayB, int offsetB, int fromIndex, int maxIndex, TruffleString.Encoding encoding) {
        // The state is read from $node on each call because the field objects only describe where
        // it is stored.
        int state_0 = state_0_.get($node);
        // A value of zero means nothing has been specialized yet, so both checks are skipped and
        // execution goes straight to specialization.
        if ((state_0 & 0b11) != 0 /* is-active direct(RawIndexOfStringNode) || decode(InternalNextNode, InternalNextNode) */) {
            // direct is tried first and needs both its flag and isFixedWidth(offsetA, offsetB).
            if ((state_0 & 0b1) != 0 /* is-active direct(RawIndexOfStringNode) */ && TStringGuards.isFixedWidth(offsetA, offsetB /* is-direct-start */)) {
                assert InlineSupport.validate($node, state_0_, direct_indexOfStringNode__field1_);
                return TStringInternalNodes.InternalIndexOfStringNode.direct($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding, direct_indexOfStringNode_);
            } else if ((state_0 & 0b10) != 0 /* is-active decode(InternalNextNode, InternalNextNode) */ && !TStringGuards.isFixedWidth(offsetA, offsetB /* is-decode-start */)) {
                assert InlineSupport.validate($node, state_0_, state_1_);
                return TStringInternalNodes.InternalIndexOfStringNode.decode($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding, decode_nextNodeA_, decode_nextNodeB_);
            }
        }
        // No active path fits these offsets, so compiled code is invalidated before the state
        // changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding);
    }

    private int executeAndSpecialize(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, AbstractTruffleString b, Object arrayB, int offsetB, int fromIndex, int maxIndex, TruffleString.Encoding encoding) {
        // The state is read again so earlier flags survive the OR; for example, state 0b01 with
        // offsets that are not fixed width becomes 0b11.
        int state_0 = state_0_.get($node);
        if (TStringGuards.isFixedWidth(offsetA, offsetB /* is-direct-start */)) {
            state_0 = state_0 | 0b1 /* activate direct(RawIndexOfStringNode) */;
            // The flag is stored before the call, so the next execution with similar offsets takes
            // the fast path.
            state_0_.set($node, state_0);
            assert InlineSupport.validate($node, state_0_, direct_indexOfStringNode__field1_);
            return TStringInternalNodes.InternalIndexOfStringNode.direct($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding, direct_indexOfStringNode_);
        } else if (!TStringGuards.isFixedWidth(offsetA, offsetB /* is-decode-start */)) {
            state_0 = state_0 | 0b10 /* activate decode(InternalNextNode, InternalNextNode) */;
            state_0_.set($node, state_0);
            assert InlineSupport.validate($node, state_0_, state_1_);
            return TStringInternalNodes.InternalIndexOfStringNode.decode($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding, decode_nextNodeA_, decode_nextNodeB_);
        } else {
            // Reached only if both guards fail; the ten nulls match the ten reported values, $node
            // included.
            throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null, null, null }, $node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding);
        }
    }

    @Override
    public boolean isAdoptable() {
        // Returns false so this accessor object is never adopted into a tree; the owning node
        // comes in as $node instead.
        return false;
    }

}
