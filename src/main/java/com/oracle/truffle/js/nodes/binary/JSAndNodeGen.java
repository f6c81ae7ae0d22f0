/*
 * Logical AND node whose behaviour is picked from the runtime type of the left operand and
 * recorded as bits in one shared int, state_0_. Bit 0 enables doBoolean and bit 1 enables
 * doGeneric; the inlined condition profile and the inlined to-boolean conversion keep their own
 * state in higher bits of the same field. The entry points execute, executeEvaluated and
 * executeVoid check these bits and run the active case. When no active case fits, control goes to
 * the interpreter and executeAndSpecialize sets new bits before running the case.
 */
package com.oracle.truffle.js.nodes.binary;

import static java.lang.invoke.MethodHandles.lookup;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNodeGen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(JSAndNode.class)
public final class JSAndNodeGen extends JSAndNode implements Introspection.Provider {

    /**
     * Both updaters wrap the same state_0_ field, so every inlined helper shares one int with the
     * case bits.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_0_JSAndNode_UPDATER = InlineSupport.StateField.create(lookup(), "state_0_");
    /**
     * The profile owns 2 bits starting at bit 2, clear of the two case bits 0 and 1.
     */
    private static final InlinedConditionProfile INLINED_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(2, 2)));
    /**
     * The conversion owns 15 bits starting at bit 4, ending at bit 18, and keeps any child node it
     * needs in generic_toBoolean__field1_.
     */
    private static final JSToBooleanNode INLINED_GENERIC_TO_BOOLEAN_ = JSToBooleanNodeGen.inline(InlineSupport.InlineTarget.create(JSToBooleanNode.class, STATE_0_JSAndNode_UPDATER.subUpdater(4, 15), InlineSupport.ReferenceField.create(lookup(), "generic_toBoolean__field1_", Node.class)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child @UnsafeAccessedField private Node generic_toBoolean__field1_;

    private JSAndNodeGen(JavaScriptNode leftNode, JavaScriptNode rightNode) {
        super(leftNode, rightNode);
    }

    @Override
    protected Object executeEvaluated(VirtualFrame frameValue, Object leftValue) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doBoolean || doGeneric */) {
            if ((state_0 & 0b1) != 0 /* is-active doBoolean */ && leftValue instanceof Boolean) {
                boolean leftValue_ = (boolean) leftValue;
                return doBoolean(frameValue, leftValue_, INLINED_PROFILE);
            }
            if ((state_0 & 0b10) != 0 /* is-active doGeneric */) {
                return doGeneric(frameValue, leftValue, INLINED_GENERIC_TO_BOOLEAN_, INLINED_PROFILE);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, leftValue);
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // The typed boolean path is taken only when doBoolean alone is active; once doGeneric is
        // set, every call reads the left value as Object.
        if ((state_0 & 0b10) == 0 /* is-not doGeneric */ && (state_0 & 0b11) != 0 /* is-active doBoolean || doGeneric */) {
                                    return executeBoolean(state_0, frameValue);
        }
        return executeGeneric(state_0, frameValue);
    }

    private Object executeBoolean(int state_0, VirtualFrame frameValue) {
                // The state is read once before the child runs, so this call acts on the bits as
                // they stood before any respecialization.
                int catch_state_0 = state_0;
        boolean leftValue;
        try {
            leftValue = leftNode.executeBoolean(frameValue);
        } catch (UnexpectedResultException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The value carried by the exception is passed on, so the left child is not evaluated
            // a second time.
            return executeAndSpecialize(frameValue, e.getResult());
        }
        assert (catch_state_0 & 0b1) != 0 /* is-active doBoolean */;
        return doBoolean(frameValue, leftValue, INLINED_PROFILE);
    }

    private Object executeGeneric(int state_0, VirtualFrame frameValue1) {
                int catch_state_01 = state_0;
        Object leftValue = leftNode.execute(frameValue1);
        if ((catch_state_01 & 0b11) != 0 /* is-active doBoolean || doGeneric */) {
            if ((catch_state_01 & 0b1) != 0 /* is-active doBoolean */ && leftValue instanceof Boolean) {
                boolean leftValue_ = (boolean) leftValue;
                return doBoolean(frameValue1, leftValue_, INLINED_PROFILE);
            }
            if ((catch_state_01 & 0b10) != 0 /* is-active doGeneric */) {
                return doGeneric(frameValue1, leftValue, INLINED_GENERIC_TO_BOOLEAN_, INLINED_PROFILE);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue1, leftValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(VirtualFrame frameValue, Object leftValue) {
        int state_0 = state_0_;
        // Once doGeneric is set, a Boolean left value no longer brings doBoolean back.
        if ((state_0 & 0b10) == 0 /* is-not doGeneric */ && leftValue instanceof Boolean) {
            boolean leftValue_ = (boolean) leftValue;
            state_0_ = state_0 = state_0 | 0b1 /* add-active doBoolean */;
            return doBoolean(frameValue, leftValue_, INLINED_PROFILE);
        }
        // Clearing bit 0 while setting bit 1 means doGeneric replaces doBoolean rather than
        // running beside it; for example state 0b01 becomes 0b10, and the profile bits above are
        // kept.
        state_0_ = state_0 = state_0 & 0xfffffffe | 0b10 /* add-active doGeneric, remove-inactive doBoolean */;
        return doGeneric(frameValue, leftValue, INLINED_GENERIC_TO_BOOLEAN_, INLINED_PROFILE);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-not doBoolean && is-not doGeneric */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Subtracting 1 from the case bits builds a mask that is zero when exactly one case is
            // active: for 0b01 the mask is 0 and for 0b10 it is 0b01, so both give zero, while
            // 0b11 gives mask 0b10 and a nonzero result.
            if ((state_0 & (state_0 & 0b11) - 1) == 0 /* only-active doBoolean || doGeneric */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        return Introspection.Provider.create(new Object[] {
            0, new Object [] {
                "doBoolean",
                (state_0_ & 0b1) != 0  ? (byte)1 : (state_0_ & 0b10) != 0  ? (byte)2 : (byte)0,
                (state_0_ & 0b1) != 0  ? new ArrayList<>(List.of(Arrays.asList(INLINED_PROFILE))) : null
            },
            new Object [] {
                "doGeneric",
                (state_0_ & 0b10) != 0  ? (byte)1 : (byte)0,
                (state_0_ & 0b10) != 0  ? new ArrayList<>(List.of(Arrays.asList(INLINED_GENERIC_TO_BOOLEAN_, INLINED_PROFILE))) : null
            }});
    }

    @NeverDefault
    public static JSAndNode create(JavaScriptNode left, JavaScriptNode right) {
        return new JSAndNodeGen(left, right);
    }

}
