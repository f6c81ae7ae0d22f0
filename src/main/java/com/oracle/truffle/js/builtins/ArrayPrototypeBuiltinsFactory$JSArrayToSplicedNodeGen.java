/*
 * Implements a two-argument builtin node whose second argument must evaluate to an Object[], which
 * is passed with the first value, and with four inlined profiles, to toSpliced. Bit 0 of state_0_
 * marks the toSpliced specialization as active, and bits 1 to 7 hold the profiles. On the first
 * execute, or on any call whose second value is not an Object[], the node deoptimizes and goes to
 * executeAndSpecialize. That method either sets bit 0 and calls toSpliced or throws
 * UnsupportedSpecializationException. getCost and getIntrospectionData decide "active" from bit 0
 * alone.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayToSplicedNode.class)
@SuppressWarnings({"unused", "cast", "unchecked", "unused", "neverInline", "hiding", "static-method"})
public final class ArrayPrototypeBuiltinsFactory$JSArrayToSplicedNodeGen extends ArrayPrototypeBuiltins.JSArrayToSplicedNode implements Introspection.Provider {

    // Updater that lets the inlined profiles below keep their data in bits of state_0_.
    private static final InlineSupport.StateField STATE_0_JSArrayToSplicedNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    // Condition profile in bits 1 and 2 of state_0_.
    private static final InlinedConditionProfile INLINED_OFFSET_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayToSplicedNode_UPDATER.subUpdater(1, 2)));
    // Condition profile in bits 3 and 4 of state_0_.
    private static final InlinedConditionProfile INLINED_ARGS_LENGTH0_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayToSplicedNode_UPDATER.subUpdater(3, 2)));
    // Condition profile in bits 5 and 6 of state_0_.
    private static final InlinedConditionProfile INLINED_ARGS_LENGTH1_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayToSplicedNode_UPDATER.subUpdater(5, 2)));
    // Branch profile in bit 7. Together the profiles use bits 1 to 7 and leave bit 0 to the
    // specialization flag; for example, with the flag set and the branch bit recorded, state_0_ is
    // 0b10000001 (129), and state_0 & 0b1 still yields 1.
    private static final InlinedBranchProfile INLINED_OBJECT_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSArrayToSplicedNode_UPDATER.subUpdater(7, 1)));

    // Argument children; either one is null when the argument array is too short to supply it.
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    // Compilation-final, so a change must go together with invalidation, as done before
    // executeAndSpecialize is called.
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private ArrayPrototypeBuiltinsFactory$JSArrayToSplicedNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = arguments0_.execute(frameValue);
        Object arguments1Value_ = arguments1_.execute(frameValue);
        // The flag alone is not enough, because the second value's type is checked on every call;
        // a value that is not an array takes the slow path even after specialization.
        if ((state_0 & 0b1) != 0 /* is-active toSpliced(Object, Object[], InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */ && arguments1Value_ instanceof Object[]) {
            Object[] argumentsValue_ = (Object[]) arguments1Value_;
            return toSpliced(arguments0Value_, argumentsValue_, INLINED_OFFSET_PROFILE_, INLINED_ARGS_LENGTH0_PROFILE_, INLINED_ARGS_LENGTH1_PROFILE_, INLINED_OBJECT_BRANCH_);
        }
        // Leaves compiled code before specializing; both values already evaluated are passed on,
        // so the children do not run twice.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    // Slow path, run in the interpreter only.
    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        // Only an Object[] second value is accepted. The flag is set before the call, so later
        // calls with an array use the fast path.
        if (arguments1Value instanceof Object[]) {
            Object[] argumentsValue_ = (Object[]) arguments1Value;
            this.state_0_ = state_0 = state_0 | 0b1;
            return toSpliced(arguments0Value, argumentsValue_, INLINED_OFFSET_PROFILE_, INLINED_ARGS_LENGTH0_PROFILE_, INLINED_ARGS_LENGTH1_PROFILE_, INLINED_OBJECT_BRANCH_);
        }
        // Any other second value, for example null or a plain object, ends here. The exception
        // carries both child nodes and both evaluated values, and state_0_ is left as it was.
        throw new UnsupportedSpecializationException(this, new Node[] {arguments0_, arguments1_}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b1) == 0 /* is-not-active toSpliced(Object, Object[], InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] specializations = new Object[3];
        specializations[0] = "toSpliced";
        // When bit 0 is set, the report is byte 1 plus the list of the four profiles; otherwise it
        // is byte 0 with specializations[2] left null.
        if ((state_0 & 0b1) != 0 /* is-active toSpliced(Object, Object[], InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            specializations[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {INLINED_OFFSET_PROFILE_, INLINED_ARGS_LENGTH0_PROFILE_, INLINED_ARGS_LENGTH1_PROFILE_, INLINED_OBJECT_BRANCH_}));
            specializations[2] = cached;
        }
        if (specializations[1] == null) {
            specializations[1] = (byte) 0;
        }
        data[1] = specializations;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayToSplicedNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayToSplicedNodeGen(context, builtin, arguments);
    }

}
