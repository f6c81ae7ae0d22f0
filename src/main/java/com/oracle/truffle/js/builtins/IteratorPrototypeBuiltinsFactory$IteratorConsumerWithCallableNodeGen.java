/*
 * Executes an iterator builtin whose arguments are an iterator and a callback, picking one of two
 * specializations by whether the callback is callable. Two child nodes produce the iterator and
 * callback values. execute and executeVoid read state_0_ to take a path that is already active.
 * Otherwise they leave compiled code and call executeAndSpecialize, which adds the bit for the
 * chosen path and runs it. Bit 0b1 marks compatible, 0b10 marks incompatible, and 0b100 belongs to
 * the inlined branch profile passed to compatible.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorConsumerWithCallableNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorConsumerWithCallableNodeGen
                extends IteratorPrototypeBuiltins.IteratorConsumerWithCallableNode implements Introspection.Provider {

    /**
     * Handle onto state_0_, so the inlined profile below can keep its bit inside the same int as
     * the specialization bits.
     */
    private static final InlineSupport.StateField STATE_0_IteratorConsumerWithCallableNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Profile for compatible's error branch, stored as one bit at offset 2 of state_0_, above the
     * two specialization bits 0b1 and 0b10.
     */
    private static final InlinedBranchProfile INLINED_COMPATIBLE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorConsumerWithCallableNode_UPDATER.subUpdater(2, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Bits are only ever added here, never cleared. The field is compilation-final, so compiled
     * code treats it as a constant, and every change is preceded by
     * transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorConsumerWithCallableNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Keeps the first two argument nodes; a null or shorter array leaves the matching child
        // null.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, ordered iterator, then callback.
        return new JavaScriptNode[] {this.arguments0_, this.arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object iteratorValue = this.arguments0_.execute(frameValue);
        Object callbackfnValue = this.arguments1_.execute(frameValue);
        // Needs both the active bit and a callable callback. A non-callable callback always falls
        // through here, so incompatible is reached from execute only via executeAndSpecialize,
        // which then returns null.
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */ && isCallable(callbackfnValue)) {
            return compatible(iteratorValue, callbackfnValue, INLINED_COMPATIBLE_ERROR_BRANCH_);
        }
        // Leaves compiled code and invalidates it, because state_0_ may change next.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(iteratorValue, callbackfnValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // With compatible active, execute does all the work, including evaluating both arguments,
        // and its result is dropped.
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */) {
            this.execute(frameValue);
            return;
        }
        Object iteratorValue = this.arguments0_.execute(frameValue);
        Object callbackfnValue = this.arguments1_.execute(frameValue);
        // Only the void path has a direct route to incompatible, since no value has to be
        // returned.
        if ((state_0 & 0b10) != 0 /* is-active incompatible(Object, Object) */ && !isCallable(callbackfnValue)) {
            incompatible(iteratorValue, callbackfnValue);
            return;
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        this.executeAndSpecialize(iteratorValue, callbackfnValue);
        return;
    }

    private Object executeAndSpecialize(Object iteratorValue, Object callbackfnValue) {
        int state_0 = state_0_;
        // The two tests split values by isCallable: a callable callback adds 0b1 and runs
        // compatible, and anything else adds 0b10 and runs incompatible.
        if (isCallable(callbackfnValue)) {
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active compatible(Object, Object, InlinedBranchProfile) */;
            return compatible(iteratorValue, callbackfnValue, INLINED_COMPATIBLE_ERROR_BRANCH_);
        }
        if (!isCallable(callbackfnValue)) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatible(Object, Object) */;
            incompatible(iteratorValue, callbackfnValue);
            // incompatible produces no value, so the caller of execute receives null.
            return null;
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, iteratorValue, callbackfnValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Masking with 0b11 keeps the profile bit 0b100 from counting as a specialization.
        if ((state_0 & 0b11) == 0 /* is-not-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Entry 0 holds 0. Each later entry is an array of name, active flag byte and, for an
        // active compatible, the list of its cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] compatibleData = new Object[3];
        compatibleData[0] = "compatible";
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */) {
            compatibleData[1] = (byte) (0b1);
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {INLINED_COMPATIBLE_ERROR_BRANCH_}));
            compatibleData[2] = cached;
        }
        if (compatibleData[1] == null) {
            compatibleData[1] = (byte) (0b0);
        }
        data[1] = compatibleData;
        Object[] incompatibleData = new Object[3];
        incompatibleData[0] = "incompatible";
        if ((state_0 & 0b10) != 0 /* is-active incompatible(Object, Object) */) {
            incompatibleData[1] = (byte) (0b1);
        }
        if (incompatibleData[1] == null) {
            incompatibleData[1] = (byte) (0b0);
        }
        data[2] = incompatibleData;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorConsumerWithCallableNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorConsumerWithCallableNodeGen(context, builtin, arguments);
    }

}
