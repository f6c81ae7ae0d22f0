/*
 * Computes an int from a code range and encoding through doUTF16, doUTF32 or doOther. Each
 * specialization it has run is recorded in a 3-bit state field kept on thisNode_. execute takes
 * the fast path when a recorded bit's guard holds. Otherwise it leaves compiled code, and
 * executeAndSpecialize records and runs the first match.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.StrideFromCodeRangeNode.class)
@DenyReplace
final  class TStringInternalNodesFactory$StrideFromCodeRangeNodeGen$Inlined extends TStringInternalNodes.StrideFromCodeRangeNode {
    private final InlineSupport.StateField state_0_;

    TStringInternalNodesFactory$StrideFromCodeRangeNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        assert inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.StrideFromCodeRangeNode.class);
        // Bit 0 marks doUTF16, bit 1 doUTF32 and bit 2 doOther. Nothing else shares these bits, so
        // the plain state_0 != 0 test below means some specialization is active.
        state_0_ = inlineTarget.getState(0, 3);
    }

    /**
     * Example: state is 0b100 after calls with some other encoding. A UTF-16 call finds bit 0
     * clear, goes through the slow path and leaves state 0b101, after which both kinds of call
     * take the fast path.
     */
    @Override
    int execute(Node thisNode_, int codeRange, TruffleString.Encoding encoding) {
        int state_0 = state_0_.get(thisNode_);
        if (state_0 != 0 /* is-active doUTF16(int, Encoding) || doUTF32(int, Encoding) || doOther(int, Encoding) */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 doUTF16(int, Encoding) */ && TStringGuards.isUTF16(encoding)) {
                return doUTF16(codeRange, encoding);
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 doUTF32(int, Encoding) */ && TStringGuards.isUTF32(encoding)) {
                return doUTF32(codeRange, encoding);
            }
            if ((state_0 & 0b100) != 0 /* is-state_0 doOther(int, Encoding) */ && !(TStringGuards.isUTF16(encoding)) && !(TStringGuards.isUTF32(encoding))) {
                return doOther(codeRange, encoding);
            }
        }
        // Invalidating compiled code on a miss lets recompilation see the bit that
        // executeAndSpecialize is about to set.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisNode_, codeRange, encoding);
    }

    /**
     * Between them the guards accept every encoding (UTF-16, UTF-32 or neither), so one branch
     * always runs. The state is reread and ORed so earlier bits stay set.
     */
    private int executeAndSpecialize(Node thisNode_, int codeRange, TruffleString.Encoding encoding) {
        int state_0 = state_0_.get(thisNode_);
        if (TStringGuards.isUTF16(encoding)) {
            state_0_.set(thisNode_, state_0 | 0b1 /* is-state_0 doUTF16(int, Encoding) */);
            return doUTF16(codeRange, encoding);
        }
        if (TStringGuards.isUTF32(encoding)) {
            state_0_.set(thisNode_, state_0 | 0b10 /* is-state_0 doUTF32(int, Encoding) */);
            return doUTF32(codeRange, encoding);
        }
        if ((!(TStringGuards.isUTF16(encoding)) && !(TStringGuards.isUTF32(encoding)))) {
            state_0_.set(thisNode_, state_0 | 0b100 /* is-state_0 doOther(int, Encoding) */);
            return doOther(codeRange, encoding);
        }
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null }, thisNode_, codeRange, encoding);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
