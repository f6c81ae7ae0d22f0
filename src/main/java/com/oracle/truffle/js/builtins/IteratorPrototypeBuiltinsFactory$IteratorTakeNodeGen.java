/*
 * Runs the take builtin of the iterator prototype by evaluating a receiver and a second argument
 * and passing both to take, along with an IsObjectNode and a branch profile. There is a single
 * path: bit 0 of state_0_ marks it active, and bit 1 holds the error branch profile. The
 * IsObjectNode child is created on the first execution in executeAndSpecialize, and later
 * executions reuse it through the fast path in execute.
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
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.IsObjectNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorTakeNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorTakeNodeGen extends IteratorPrototypeBuiltins.IteratorTakeNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_0_IteratorTakeNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Uses the bit at offset 1, directly above the path bit, so recording the error branch leaves
     * the active flag unchanged.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorTakeNode_UPDATER.subUpdater(1, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    /**
     * Null until the first execution; execute treats null as not yet specialized.
     */
    @Child private IsObjectNode isObjectNode_;

    private IteratorPrototypeBuiltinsFactory$IteratorTakeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        if ((state_0 & 0b1) != 0 /* is-active take(Object, Object, IsObjectNode, InlinedBranchProfile) */) {
            IsObjectNode isObjectNode__ = this.isObjectNode_;
            // Checked together with bit 0, so execute never hands a null node to take; a null
            // child sends the call to the slow path.
            if (isObjectNode__ != null) {
                return take(arguments0Value_, arguments1Value_, isObjectNode__, INLINED_ERROR_BRANCH_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result of take is computed and discarded; there is no separate void path.
        this.execute(frameValue);
        return;
    }

    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        // insert adopts the new node as a child of this one before it is used.
        IsObjectNode isObjectNode__ = this.insert(IsObjectNode.create());
        // Fails with a NullPointerException carrying this message if IsObjectNode.create returns
        // null.
        isObjectNode__ = Objects.requireNonNull(isObjectNode__, "Specialization 'take(Object, Object, IsObjectNode, InlinedBranchProfile)' cache 'isObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence orders the writes that built the node before the store that publishes it, so a
        // reader that finds the field non-null sees the node fully set up.
        VarHandle.storeStoreFence();
        this.isObjectNode_ = isObjectNode__;
        // The state bit is set only after the child is stored, matching the two checks in execute.
        this.state_0_ = state_0 = state_0 | 0b1 /* add-active take(Object, Object, IsObjectNode, InlinedBranchProfile) */;
        // Each trip through executeAndSpecialize creates and inserts a fresh IsObjectNode,
        // replacing any earlier one.
        return take(arguments0Value, arguments1Value, isObjectNode__, INLINED_ERROR_BRANCH_);
    }

    @Override
    public NodeCost getCost() {
        return (state_0_ & 0b1) == 0 /* is-not-active take(Object, Object, IsObjectNode, InlinedBranchProfile) */ ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorTakeNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorTakeNodeGen(context, builtin, arguments);
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] takeData = new Object[3];
        takeData[0] = "take";
        // The path counts as active here only when the cached child exists too, and it is then
        // listed together with the profile.
        if ((state_0 & 0b1) != 0 /* is-active take(Object, Object, IsObjectNode, InlinedBranchProfile) */ && isObjectNode_ != null) {
            takeData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {isObjectNode_, INLINED_ERROR_BRANCH_}));
            takeData[2] = cached;
        }
        if (takeData[1] == null) {
            takeData[1] = (byte) 0;
        }
        data[1] = takeData;
        return Introspection.Provider.create(data);
    }
}
