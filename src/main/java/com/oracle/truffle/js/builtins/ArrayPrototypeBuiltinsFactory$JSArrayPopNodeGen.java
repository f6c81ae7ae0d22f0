/*
 * Runs the pop builtin through a single popGeneric path that needs a cached DeleteAndSetLengthNode
 * and an inlined condition profile. The first call finds the activation bit clear, so it drops to
 * the interpreter, and executeAndSpecialize creates the helper node, stores it, sets the bit, and
 * runs popGeneric. Later calls go straight to popGeneric with the cached node. state_0_ holds both
 * the activation bit and the profile's bits, so getCost and getIntrospectionData read the same
 * field.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayPopNode.class)
public final class ArrayPrototypeBuiltinsFactory$JSArrayPopNodeGen extends ArrayPrototypeBuiltins.JSArrayPopNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_0_JSArrayPopNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The profile uses bits 1–2 of state_0_; bit 0 is reserved as the activation flag, so the two
     * never overlap.
     */
    private static final InlinedConditionProfile INLINED_LENGTH_IS_ZERO_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayPopNode_UPDATER.subUpdater(1, 2)));

    @Child private JavaScriptNode arguments0_;

    /**
     * Bit 0 says popGeneric is active; bits 1–2 hold the length-is-zero profile counts, written
     * through the updater.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Helper passed to popGeneric; it stays null until the first call specializes the node.
     */
    @Child private ArrayPrototypeBuiltins.DeleteAndSetLengthNode deleteAndSetLength_;

    private ArrayPrototypeBuiltinsFactory$JSArrayPopNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = arguments0_.execute(frameValue);
        // Both the bit and a non-null helper are required, so a state set before the field becomes
        // visible still falls through to specialization.
        if ((state_0 & 0b1) != 0 /* is-active popGeneric(Object, DeleteAndSetLengthNode, InlinedConditionProfile) */) {
            {
                ArrayPrototypeBuiltins.DeleteAndSetLengthNode deleteSetLengthNodeValue_ = this.deleteAndSetLength_;
                if (deleteSetLengthNodeValue_ != null) {
                    return popGeneric(arguments0Value_, deleteSetLengthNodeValue_, INLINED_LENGTH_IS_ZERO_);
                }
            }
        }
        // Only the first call, or one that finds the helper missing, gets here; compiled code is
        // invalidated because state_0_ is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Unused. Using result value of execute(...).
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object arguments0Value) {
        int state_0 = state_0_;
        // The helper is built from this node's context and adopted as a child through insert, so
        // it joins this node's tree.
        ArrayPrototypeBuiltins.DeleteAndSetLengthNode deleteSetLengthNodeValue_ = insert(ArrayPrototypeBuiltinsFactory.DeleteAndSetLengthNodeGen.create(getContext()));
        Objects.requireNonNull(deleteSetLengthNodeValue_, "Specialization 'popGeneric(Object, DeleteAndSetLengthNode, InlinedConditionProfile)' cache 'deleteAndSetLength' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence makes the helper field visible before bit 0 is set, pairing with the null
        // check in execute.
        VarHandle.storeStoreFence();
        this.deleteAndSetLength_ = deleteSetLengthNodeValue_;
        // ORing keeps the profile's bits 1–2 intact while setting only the activation bit.
        this.state_0_ = state_0 | 0b1 /* add-active popGeneric(Object, DeleteAndSetLengthNode, InlinedConditionProfile) */;
        return popGeneric(arguments0Value, deleteSetLengthNodeValue_, INLINED_LENGTH_IS_ZERO_);
    }

    @Override
    public NodeCost getCost() {
        // Only bit 0 decides the cost, so profile counts in bits 1–2 do not make an unspecialized
        // node look initialized.
        if ((state_0_ & 0b1) == 0 /* is-not-active popGeneric(Object, DeleteAndSetLengthNode, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slot 1 describes popGeneric: name, flag 1 with the helper and profile
        // listed when active and the helper is set, otherwise flag 0.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] specializationData_ = new Object[3];
        specializationData_[0] = "popGeneric";
        if ((state_0 & 0b1) != 0 /* is-active popGeneric(Object, DeleteAndSetLengthNode, InlinedConditionProfile) */) {
            if (deleteAndSetLength_ != null) {
                specializationData_[1] = (byte) 1;
                List<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(
                        deleteAndSetLength_,
                        INLINED_LENGTH_IS_ZERO_));
                specializationData_[2] = cached;
            }
        }
        if (specializationData_[1] == null) {
            specializationData_[1] = (byte) 0;
        }
        data[1] = specializationData_;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayPopNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayPopNodeGen(context, builtin, arguments);
    }

}
