/*
 * Runs an iterator drop builtin whose arguments are an iterator and a limit. It has a single
 * specialization, drop, which needs a cached IsObjectNode and an inlined error profile. The first
 * execution creates and adopts the IsObjectNode, publishes it, sets the active bit and calls drop.
 * Later executions call drop directly while the bit is set and the child is present. executeVoid
 * reuses execute and drops its result.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorDropNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorDropNodeGen
                extends IteratorPrototypeBuiltins.IteratorDropNode implements Introspection.Provider {

    /**
     * Lets the inlined profile keep its bit in state_0_ beside the drop bit.
     */
    private static final InlineSupport.StateField STATE_0_IteratorDropNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Error-branch profile kept in bit 1 of state_0_ (mask 0b10), just above the drop bit 0b1.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorDropNode_UPDATER.subUpdater(1, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Cached child, created on the first specialization and null until then.
     */
    @Node.Child private IsObjectNode isObjectNode_;

    private IteratorPrototypeBuiltinsFactory$IteratorDropNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {this.arguments0_, this.arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object iteratorValue = this.arguments0_.execute(frameValue);
        Object limitValue = this.arguments1_.execute(frameValue);
        // Needs both the active bit and the cached child. If either is missing, execution leaves
        // compiled code and specializes.
        if ((state_0 & 0b1) != 0 /* is-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */) {
            IsObjectNode isObjectNodeValue = this.isObjectNode_;
            if (isObjectNodeValue != null) {
                return drop(iteratorValue, limitValue, isObjectNodeValue, INLINED_ERROR_BRANCH_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(iteratorValue, limitValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        this.execute(frameValue);
        return;
    }

    private JSDynamicObject executeAndSpecialize(Object iteratorValue, Object limitValue) {
        int state_0 = state_0_;
        // insert adopts the new node as a child of this node, so it becomes part of the tree.
        IsObjectNode isObjectNodeValue = super.insert((IsObjectNode.create()));
        Objects.requireNonNull(isObjectNodeValue, "Specialization 'drop(Object, Object, IsObjectNode, InlinedBranchProfile)' cache 'isObjectNode' returned a 'null' default value." + " The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the child's initializing writes before the write that publishes it in
        // isObjectNode_.
        VarHandle.storeStoreFence();
        // The child is stored before the state bit is added, and execute checks both before using
        // it.
        this.isObjectNode_ = isObjectNodeValue;
        this.state_0_ = state_0 = state_0 | 0b1 /* add-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */;
        return drop(iteratorValue, limitValue, isObjectNodeValue, INLINED_ERROR_BRANCH_);
    }

    @Override
    public NodeCost getCost() {
        // Only bit 0b1 is read, so the profile bit never affects the result. With a single
        // specialization, the node is at most MONOMORPHIC.
        if ((state_0_ & 0b1) == 0 /* is-not-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Two entries: 0, then drop's name, active flag and, when active, its cached child and
        // profile.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] dropData = new Object[3];
        dropData[0] = "drop";
        if ((state_0 & 0b1) != 0 /* is-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */ && isObjectNode_ != null) {
            dropData[1] = (byte) (0b1);
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {isObjectNode_, INLINED_ERROR_BRANCH_}));
            dropData[2] = cached;
        }
        if (dropData[1] == null) {
            dropData[1] = (byte) (0b0);
        }
        data[1] = dropData;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorDropNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorDropNodeGen(context, builtin, arguments);
    }

}
