/*
 * Builds the node that runs a Temporal duration construction from eleven argument expressions,
 * passing their values, a cached JSToIntegerWithoutRoundingNode and a branch profile to
 * constructTemporalDuration inherited from ConstructTemporalDurationNode. The int state carries
 * the specialization flag in bit 0 and the error-branch profile's bit next to it. The
 * toIntegerNode child is created and stored on the first call whose first value is a
 * JSDynamicObject, and execute takes its fast path only once both the flag and that node exist.
 * Other calls leave compiled code and go through executeAndSpecialize, which installs the cache
 * and makes the call, or throws for a first value that is not a JSDynamicObject.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerWithoutRoundingNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerWithoutRoundingNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructTemporalDurationNode.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalDurationNodeGen extends ConstructorBuiltins.ConstructTemporalDurationNode implements Introspection.Provider {

    /**
     * Handle onto the state field, used to hand one slice of it to the inlined profile below.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * The profile keeps its single bit at offset 1 (mask 0b10) of state, so it shares the int with
     * the flag in bit 0 without overlapping it.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

    /**
     * Bit 0 set means constructTemporalDuration is active; compiled code treats the value as
     * constant, so it is only changed after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    /**
     * Children arguments0 to arguments10 map to positions 0 to 10 of the constructor's arguments
     * array; only arguments0 is type-checked.
     */
    @Child private JavaScriptNode arguments0;
    @Child private JavaScriptNode arguments1;
    @Child private JavaScriptNode arguments2;
    @Child private JavaScriptNode arguments3;
    @Child private JavaScriptNode arguments4;
    @Child private JavaScriptNode arguments5;
    @Child private JavaScriptNode arguments6;
    @Child private JavaScriptNode arguments7;
    @Child private JavaScriptNode arguments8;
    @Child private JavaScriptNode arguments9;
    @Child private JavaScriptNode arguments10;
    /**
     * Cached integer conversion passed to constructTemporalDuration; null until the first
     * specialization installs it.
     */
    @Child private JSToIntegerWithoutRoundingNode toIntegerNode;

    private ConstructorBuiltinsFactory$ConstructTemporalDurationNodeGen(JSContext context, JSBuiltin builtin, boolean newTarget, JavaScriptNode[] arguments) {
        super(context, builtin, newTarget);
        // Each child takes the array element at its own index, or null when the array is null or
        // shorter; e.g. a three-element array fills arguments0 to arguments2 and leaves the other
        // eight null.
        this.arguments0 = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1 = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.arguments2 = arguments != null && 2 < arguments.length ? arguments[2] : null;
        this.arguments3 = arguments != null && 3 < arguments.length ? arguments[3] : null;
        this.arguments4 = arguments != null && 4 < arguments.length ? arguments[4] : null;
        this.arguments5 = arguments != null && 5 < arguments.length ? arguments[5] : null;
        this.arguments6 = arguments != null && 6 < arguments.length ? arguments[6] : null;
        this.arguments7 = arguments != null && 7 < arguments.length ? arguments[7] : null;
        this.arguments8 = arguments != null && 8 < arguments.length ? arguments[8] : null;
        this.arguments9 = arguments != null && 9 < arguments.length ? arguments[9] : null;
        this.arguments10 = arguments != null && 10 < arguments.length ? arguments[10] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array on each call, in index order, so changing it does not replace the children.
        return new JavaScriptNode[] {arguments0, arguments1, arguments2, arguments3, arguments4, arguments5, arguments6, arguments7, arguments8, arguments9, arguments10};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // All eleven values are computed in order before any check, so every argument's side
        // effects run once per call whether the fast or slow path follows.
        Object arguments0Value = arguments0.execute(frameValue);
        Object arguments1Value = arguments1.execute(frameValue);
        Object arguments2Value = arguments2.execute(frameValue);
        Object arguments3Value = arguments3.execute(frameValue);
        Object arguments4Value = arguments4.execute(frameValue);
        Object arguments5Value = arguments5.execute(frameValue);
        Object arguments6Value = arguments6.execute(frameValue);
        Object arguments7Value = arguments7.execute(frameValue);
        Object arguments8Value = arguments8.execute(frameValue);
        Object arguments9Value = arguments9.execute(frameValue);
        Object arguments10Value = arguments10.execute(frameValue);
        // The fast path needs the flag and a JSDynamicObject first value; the remaining ten values
        // are passed on as plain Objects without checks.
        if ((state_ & 0b1) != 0 /* is-active constructTemporalDuration(JSDynamicObject, Object, Object, Object, Object, Object, Object, Object, Object, Object, Object, JSToIntegerWithoutRoundingNode, InlinedBranchProfile) */ && arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            // The field is read once into a local so the null check and the call use the same
            // node.
            JSToIntegerWithoutRoundingNode toIntegerNodeThreadLocal = toIntegerNode;
            if (toIntegerNodeThreadLocal != null) {
                // Note the order: the conversion node comes before the profile, unlike in the
                // calendar node.
                return constructTemporalDuration(arguments0Value_, arguments1Value, arguments2Value, arguments3Value, arguments4Value, arguments5Value, arguments6Value, arguments7Value, arguments8Value, arguments9Value, arguments10Value, toIntegerNodeThreadLocal, INLINED_ERROR_BRANCH);
            }
        }
        // The compiled assumption did not hold, so compiled code is discarded before state is
        // changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value, arguments1Value, arguments2Value, arguments3Value, arguments4Value, arguments5Value, arguments6Value, arguments7Value, arguments8Value, arguments9Value, arguments10Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value, Object arguments3Value, Object arguments4Value, Object arguments5Value, Object arguments6Value, Object arguments7Value, Object arguments8Value, Object arguments9Value, Object arguments10Value) {
        int state_ = state;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            // insert adopts the newly created conversion node as a child of this node before it is
            // cached.
            JSToIntegerWithoutRoundingNode toIntegerNodeThreadLocal = this.insert(JSToIntegerWithoutRoundingNodeGen.create());
            // The cache must never be null, since execute treats a null toIntegerNode as not yet
            // specialized and would keep taking the slow path.
            Objects.requireNonNull(toIntegerNodeThreadLocal, "Specialization 'constructTemporalDuration(JSDynamicObject, Object, Object, Object, Object, Object, Object, Object, Object, Object, Object, JSToIntegerWithoutRoundingNode, InlinedBranchProfile)' cache 'toIntegerNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Makes the fully built node visible before the field store and the flag, so a thread
            // seeing bit 0 set never reads a half-built toIntegerNode.
            VarHandle.storeStoreFence();
            this.toIntegerNode = toIntegerNodeThreadLocal;
            // The flag is set only after the cache is stored, e.g. state 0 becomes 1, or 2 becomes
            // 3 when the profile bit was already set.
            this.state = state_ = state_ | 0b1;
            return constructTemporalDuration(arguments0Value_, arguments1Value, arguments2Value, arguments3Value, arguments4Value, arguments5Value, arguments6Value, arguments7Value, arguments8Value, arguments9Value, arguments10Value, toIntegerNodeThreadLocal, INLINED_ERROR_BRANCH);
        }
        // A first value that is not a JSDynamicObject matches no specialization; all eleven
        // children and their values are reported.
        throw new UnsupportedSpecializationException(this, new Node[] {arguments0, arguments1, arguments2, arguments3, arguments4, arguments5, arguments6, arguments7, arguments8, arguments9, arguments10}, arguments0Value, arguments1Value, arguments2Value, arguments3Value, arguments4Value, arguments5Value, arguments6Value, arguments7Value, arguments8Value, arguments9Value, arguments10Value);
    }

    @Override
    public NodeCost getCost() {
        // Only bit 0 decides the cost, so the profile bit never changes the answer.
        int state_ = state;
        if ((state_ & 0b1) == 0 /* is-not-active */) {
            return NodeCost.UNINITIALIZED;
        } else { // is-active
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: index 0 holds 0, index 1 holds name, active byte and list of cached values.
        Object[] temp = new Object[2];
        temp[0] = 0;
        int state_ = state;
        Object[] s0 = new Object[3];
        s0[0] = "constructTemporalDuration";
        // Reported active only when both the flag and the cached conversion node are present.
        if ((state_ & 0b1) != 0 /* is-active constructTemporalDuration(JSDynamicObject, Object, Object, Object, Object, Object, Object, Object, Object, Object, Object, JSToIntegerWithoutRoundingNode, InlinedBranchProfile) */ && toIntegerNode != null) {
            s0[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            // Cached values appear in the order the specialization takes them: conversion node,
            // then profile.
            cachedList.add(Arrays.asList(new Object[] { toIntegerNode, INLINED_ERROR_BRANCH }));
            s0[2] = cachedList;
        }
        // An inactive specialization reports byte 0 and leaves the cached list null.
        if (s0[1] == null) {
            s0[1] = (byte) 0;
        }
        temp[1] = s0;
        return Introspection.Provider.create(temp);
    }

    @NeverDefault
    public static ConstructorBuiltins.ConstructTemporalDurationNode create(JSContext context, JSBuiltin builtin, boolean newTarget, JavaScriptNode[] arguments) {
        return new ConstructorBuiltinsFactory$ConstructTemporalDurationNodeGen(context, builtin, newTarget, arguments);
    }

}
