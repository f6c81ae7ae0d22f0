/*
 * Converts an AbstractTruffleString into a TruffleString for an expected encoding, as an inlined
 * node. Its mutable state lives in two int fields of the host node passed as inliningTarget. A
 * TruffleString goes to immutable, and a MutableTruffleString goes to fromMutableString with an
 * inlined FromBufferWithStringCompactionKnownAttributesNode child whose state shares the same host
 * fields. execute tests the type bits recorded so far. On a miss it invalidates compiled code and
 * calls executeAndSpecialize, which records the type bit and handles the call.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TruffleString.InternalAsTruffleStringNode.class)
@DenyReplace
final class TruffleStringFactory$InternalAsTruffleStringNodeGen$Inlined extends TruffleString.InternalAsTruffleStringNode {

    /**
     * Accessor into the host's first state field. It holds no value itself, so one instance can
     * serve every host that supplies matching fields.
     */
    private final InlineSupport.StateField state0;
    private final InlineSupport.StateField state1;
    /**
     * Holds no state of its own, since its bits sit in both host fields, so it is kept in a plain
     * final field rather than adopted as a child.
     */
    private final TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode fromMutableStringNode;

    TruffleStringFactory$InternalAsTruffleStringNodeGen$Inlined(InlineTarget target) {
        // Checked only with assertions enabled: the target's class must be this node type or one
        // of its supertypes.
        assert target.getTargetClass().isAssignableFrom(TruffleString.InternalAsTruffleStringNode.class);
        // state0 bits 0 and 1 are the flags for the immutable and fromMutableString
        // specializations.
        this.state0 = target.getState(0, 31);
        // Index 1 is the second required field. The order matches the two RequiredField entries
        // declared on the factory's inline method.
        this.state1 = target.getState(1, 31);
        // The child gets all 31 bits of state1 plus bits 2 to 30 of state0 (29 bits), which leaves
        // the two flag bits untouched.
        this.fromMutableStringNode = TStringInternalNodesFactory.FromBufferWithStringCompactionKnownAttributesNodeGen.inline(InlineTarget.create(
                        TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode.class,
                        state1.subUpdater(0, 31),
                        state0.subUpdater(2, 29)));
    }

    @Override
    TruffleString execute(Node inliningTarget, AbstractTruffleString string, TruffleString.Encoding expectedEncoding) {
        // Read once from the host; every test below uses this snapshot.
        int state = state0.get(inliningTarget);
        // Fast path only; when no bit is set yet, such as on the first call, control goes straight
        // to specialization.
        if ((state & 0b11) != 0 /* is-active immutable(TruffleString, Encoding) || fromMutableString(Node, MutableTruffleString, Encoding, FromBufferWithStringCompactionKnownAttributesNode) */) {
            // The type test is still needed because both bits can be set, and each bit only covers
            // its own string class.
            if ((state & 0b1) != 0 /* is-state_0 immutable(TruffleString, Encoding) */ && string instanceof TruffleString) {
                TruffleString immutableString = (TruffleString) string;
                return TruffleString.InternalAsTruffleStringNode.immutable(immutableString, expectedEncoding);
            }
            if ((state & 0b10) != 0 /* is-state_0 fromMutableString(Node, MutableTruffleString, Encoding, FromBufferWithStringCompactionKnownAttributesNode) */ && string instanceof MutableTruffleString) {
                MutableTruffleString mutableString = (MutableTruffleString) string;
                // Checks that inliningTarget really carries the state fields this inlined node was
                // built on.
                assert InlineSupport.validate(inliningTarget, state1, state0);
                return TruffleString.InternalAsTruffleStringNode.fromMutableString(inliningTarget, mutableString, expectedEncoding, this.fromMutableStringNode);
            }
        }
        // Any miss invalidates compiled code before new state is recorded, so the compiled fast
        // path is rebuilt with the new bit.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(inliningTarget, string, expectedEncoding);
    }

    /**
     * Runs in the interpreter after invalidation. It re-reads the host field because another call
     * may have added a bit since execute read it.
     */
    private TruffleString executeAndSpecialize(Node inliningTarget, AbstractTruffleString string, TruffleString.Encoding expectedEncoding) {
        int state = state0.get(inliningTarget);
        if (string instanceof TruffleString) {
            TruffleString immutableString = (TruffleString) string;
            // Bits are only ever added, so once both types are seen both paths stay active.
            state0.set(inliningTarget, state |= 0b1);
            return TruffleString.InternalAsTruffleStringNode.immutable(immutableString, expectedEncoding);
        }
        if (string instanceof MutableTruffleString) {
            MutableTruffleString mutableString = (MutableTruffleString) string;
            // Example: a TruffleString followed by a MutableTruffleString moves the low bits of
            // state0 from 0b00 to 0b01 to 0b11. After that, both fast-path tests stay live.
            state0.set(inliningTarget, state |= 0b10);
            assert InlineSupport.validate(inliningTarget, state1, state0);
            return TruffleString.InternalAsTruffleStringNode.fromMutableString(inliningTarget, mutableString, expectedEncoding, this.fromMutableStringNode);
        }
        // Reached for null or any AbstractTruffleString that is neither TruffleString nor
        // MutableTruffleString.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, inliningTarget, string, expectedEncoding);
    }

    /**
     * Its state sits in host fields, so it must never be given a parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}
