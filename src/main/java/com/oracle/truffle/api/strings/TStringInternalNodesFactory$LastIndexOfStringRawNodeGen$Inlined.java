/*
 * Runs a raw last-index-of-substring search for a host node whose state this object reads and
 * writes through inline field updaters, so one instance serves many host nodes. execute checks two
 * activation bits in the host's state. When a bit is set and its guard still holds, it calls the
 * matching static specialization of LastIndexOfStringRawNode. Otherwise it drops to the
 * interpreter, and executeAndSpecialize sets the bit for the first guard that matches. The helper
 * nodes handed to the specializations are inlined into sub-ranges of the same state fields.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.LastIndexOfStringRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$LastIndexOfStringRawNodeGen$Inlined extends TStringInternalNodes.LastIndexOfStringRawNode {

    /**
     * Host-node state of 24 bits: bit 0 marks lios8SameEncoding as active, bit 1 marks unsupported
     * as active, bit 2 is lent to the raw search node, and bits 3 to 23 are lent to the forward
     * iterator node.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * 21-bit host-node state given wholly to unsupported_prevNodeA_.
     */
    private final InlineSupport.StateField state_1_;
    /**
     * 21-bit host-node state given wholly to unsupported_prevNodeB_.
     */
    private final InlineSupport.StateField state_2_;
    /**
     * Host-node reference slot used only by the inlined raw search node.
     */
    private final InlineSupport.ReferenceField<Node> lios8SameEncoding_indexOfStringNode__field1_;
    private final TStringOpsNodes.RawLastIndexOfStringNode lios8SameEncoding_indexOfStringNode_;
    private final TruffleStringIterator.InternalNextNode unsupported_nextNodeA_;
    private final TruffleStringIterator.InternalPreviousNode unsupported_prevNodeA_;
    private final TruffleStringIterator.InternalPreviousNode unsupported_prevNodeB_;

    /**
     * Field indices 0 to 3 fetched here follow the order of the RequiredField list in
     * LastIndexOfStringRawNodeGen.inline, because the target hands out fields by position.
     */
    TStringInternalNodesFactory$LastIndexOfStringRawNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.LastIndexOfStringRawNode.class);
        this.state_0_ = target.getState(0, 24);
        this.state_1_ = target.getState(1, 21);
        this.state_2_ = target.getState(2, 21);
        this.lios8SameEncoding_indexOfStringNode__field1_ = target.getReference(3, Node.class);
        // The raw search node gets bit 2 of state_0_ and the reference slot; its range sits
        // between the activation bits 0 and 1 and the iterator range, so none of them overwrite
        // each other.
        this.lios8SameEncoding_indexOfStringNode_ = TStringOpsNodesFactory.RawLastIndexOfStringNodeGen.inline(
                        InlineSupport.InlineTarget.create(TStringOpsNodes.RawLastIndexOfStringNode.class, state_0_.subUpdater(2, 1), lios8SameEncoding_indexOfStringNode__field1_));
        this.unsupported_nextNodeA_ = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_0_.subUpdater(3, 21)));
        this.unsupported_prevNodeA_ = TruffleStringIteratorFactory.InternalPreviousNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalPreviousNode.class, state_1_.subUpdater(0, 21)));
        this.unsupported_prevNodeB_ = TruffleStringIteratorFactory.InternalPreviousNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalPreviousNode.class, state_2_.subUpdater(0, 21)));
    }

    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, AbstractTruffleString b, Object arrayB, int codeRangeB, int fromIndex, int toIndex, byte[] regionTable,
                    TruffleString.Encoding expectedEncoding) {
        int state_0 = state_0_.get(node);
        // Both activation bits can be set on one host node: a call with a supported encoding sets
        // 0b01, and a later call with an unsupported encoding and a non-fixed-width code range
        // adds 0b10, giving 0b11; the lios8SameEncoding branch is still tried first.
        if ((state_0 & 0b11) != 0 /* is-active lios8SameEncoding(AbstractTruffleString, Object, int, AbstractTruffleString, Object, int, int, int, byte[], Encoding, RawLastIndexOfStringNode) || unsupported(AbstractTruffleString, Object, int, AbstractTruffleString, Object, int, int, int, byte[], Encoding, InternalNextNode, InternalPreviousNode, InternalPreviousNode) */) {
            // The guard is tested again because an activation bit only records that this case was
            // seen before, not that the current arguments satisfy it.
            if ((state_0 & 0b1) != 0 /* is-active lios8SameEncoding(AbstractTruffleString, Object, int, AbstractTruffleString, Object, int, int, int, byte[], Encoding, RawLastIndexOfStringNode) */ && (TStringGuards.isSupportedEncoding(expectedEncoding) || TStringGuards.isFixedWidth(codeRangeA))) {
                assert InlineSupport.validate(node, state_0_, lios8SameEncoding_indexOfStringNode__field1_);
                return TStringInternalNodes.LastIndexOfStringRawNode.lios8SameEncoding(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding, lios8SameEncoding_indexOfStringNode_);
            } else if ((state_0 & 0b10) != 0 /* is-active unsupported(AbstractTruffleString, Object, int, AbstractTruffleString, Object, int, int, int, byte[], Encoding, InternalNextNode, InternalPreviousNode, InternalPreviousNode) */
                            && (TStringGuards.isUnsupportedEncoding(expectedEncoding) && !TStringGuards.isFixedWidth(codeRangeA))) {
                assert InlineSupport.validate(node, state_0_, state_1_, state_2_);
                return TStringInternalNodes.LastIndexOfStringRawNode.unsupported(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding, unsupported_nextNodeA_,
                                unsupported_prevNodeA_, unsupported_prevNodeB_);
            }
        }
        // No active specialization accepts these arguments; the state is about to change, so
        // compiled code built for the old bits is invalidated before specializing.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding);
    }

    private int executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, AbstractTruffleString b, Object arrayB, int codeRangeB, int fromIndex, int toIndex,
                    byte[] regionTable, TruffleString.Encoding expectedEncoding) {
        int state_0 = state_0_.get(node);
        // Guards run in the same order as in execute, so a fixed-width code range selects
        // lios8SameEncoding even when the encoding is unsupported.
        if (TStringGuards.isSupportedEncoding(expectedEncoding) || TStringGuards.isFixedWidth(codeRangeA)) {
            this.state_0_.set(node, state_0 = state_0 | 0b1 /* add-active lios8SameEncoding(AbstractTruffleString, Object, int, AbstractTruffleString, Object, int, int, int, byte[], Encoding, RawLastIndexOfStringNode) */);
            assert InlineSupport.validate(node, state_0_, lios8SameEncoding_indexOfStringNode__field1_);
            return TStringInternalNodes.LastIndexOfStringRawNode.lios8SameEncoding(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding, lios8SameEncoding_indexOfStringNode_);
        }
        // Reached only when the encoding is not supported and the code range is not fixed width;
        // if isUnsupportedEncoding is also false for such input, neither case applies and the
        // exception below is thrown.
        if ((TStringGuards.isUnsupportedEncoding(expectedEncoding) && !TStringGuards.isFixedWidth(codeRangeA))) {
            this.state_0_.set(node, state_0 = state_0 | 0b10 /* add-active unsupported(AbstractTruffleString, Object, int, AbstractTruffleString, Object, int, int, int, byte[], Encoding, InternalNextNode, InternalPreviousNode, InternalPreviousNode) */);
            assert InlineSupport.validate(node, state_0_, state_1_, state_2_);
            return TStringInternalNodes.LastIndexOfStringRawNode.unsupported(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding, unsupported_nextNodeA_,
                            unsupported_prevNodeA_, unsupported_prevNodeB_);
        }
        // The Node array holds one null for each of the eleven execute arguments, since no child
        // node is tied to any argument.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null, null, null, null, null, null}, node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex,
                        regionTable, expectedEncoding);
    }

    /**
     * Returning false keeps this shared instance from being adopted into a node tree; its state
     * lives in the host node passed as node.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}
