/*
 * Implements a two-argument builtin node that evaluates both argument children and passes their
 * values to toSorted with two inlined profiles. There is no specialization flag: execute calls
 * toSorted directly on every call, so this node never deoptimizes itself, getCost always answers
 * MONOMORPHIC and introspection always reports "toSorted" as active. state_0_ exists only to hold
 * the bits of the two profiles.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayToSortedNode.class)
@SuppressWarnings({"unused", "cast", "unchecked", "unused", "neverInline", "hiding", "static-method"})
public final class ArrayPrototypeBuiltinsFactory$JSArrayToSortedNodeGen extends ArrayPrototypeBuiltins.JSArrayToSortedNode implements Introspection.Provider {

    // Updater that gives the inlined profiles below access to bits of state_0_.
    private static final InlineSupport.StateField STATE_0_JSArrayToSortedNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    // Branch profile occupying one bit of state_0_, bit 0.
    private static final InlinedBranchProfile INLINED_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSArrayToSortedNode_UPDATER.subUpdater(0, 1)));
    // Condition profile occupying bits 1 and 2 of state_0_, so it does not overlap the grow
    // profile's bit 0. The static instances hold no state; each node's own state_0_ carries the
    // recorded bits.
    private static final InlinedConditionProfile INLINED_IS_J_S_OBJECT_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayToSortedNode_UPDATER.subUpdater(1, 2)));

    @Node.Child private JavaScriptNode arguments0_;
    // Second argument child; it is null when fewer than two argument nodes are given, just as
    // arguments0_ is null when none are.
    @Node.Child private JavaScriptNode arguments1_;
    // Written only by the profiles through the updater. Being compilation-final, compiled code
    // reads the recorded profile state as a constant.
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private ArrayPrototypeBuiltinsFactory$JSArrayToSortedNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCall);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Both arguments are evaluated, first then second, before toSorted runs.
        Object arguments0Value_ = arguments0_.execute(frameValue);
        Object arguments1Value_ = arguments1_.execute(frameValue);
        return toSorted(arguments0Value_, arguments1Value_, INLINED_GROW_PROFILE_, INLINED_IS_J_S_OBJECT_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but both children and toSorted still run.
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] specializations = new Object[3];
        specializations[0] = "toSorted";
        // Always 1 (active), because nothing has to be set up before the first call.
        specializations[1] = (byte) 1;
        List<Object> cached = new ArrayList<>();
        // The cached list holds the two static profile objects that every instance uses.
        cached.add(Arrays.asList(new Object[] {INLINED_GROW_PROFILE_, INLINED_IS_J_S_OBJECT_}));
        specializations[2] = cached;
        data[1] = specializations;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayToSortedNode create(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayToSortedNodeGen(context, builtin, isNewTargetCall, arguments);
    }

}
