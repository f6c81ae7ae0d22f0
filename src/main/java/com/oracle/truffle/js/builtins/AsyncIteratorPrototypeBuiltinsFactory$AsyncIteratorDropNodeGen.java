/*
 * Implements the drop builtin node. It evaluates two argument child nodes, then hands both values
 * to drop along with a cached IsObjectNode and a branch profile. The first call takes the slow
 * path. That path creates and adopts the IsObjectNode, stores it, sets bit 0 of state_0_ and then
 * calls drop. Later calls reuse the stored node directly. The inlined profile keeps its own bit in
 * the same state_0_ int, and getCost and getIntrospectionData read these bits to report whether
 * the path is ready.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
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
import java.util.Collections;
import java.util.Objects;

/**
 * DSL-generated implementation of {@link AsyncIteratorPrototypeBuiltins.AsyncIteratorDropNode}.
 */
@GeneratedBy(AsyncIteratorPrototypeBuiltins.AsyncIteratorDropNode.class)
public final class AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorDropNodeGen extends AsyncIteratorPrototypeBuiltins.AsyncIteratorDropNode implements Introspection.Provider {

    /**
     * Gives inlined objects access to state_0_ by field name, so that one int can hold bits owned
     * by parts other than this node's own flag.
     */
    private static final StateField STATE_0_AsyncIteratorDropNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The error-branch profile keeps its state in bit 1 of state_0_ (offset 1, width 1), which
     * leaves bit 0 for the specialization flag. The profile object is static, but its state lives
     * in each node's own field.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_AsyncIteratorDropNode_UPDATER.subUpdater(1, 1)));

    private @Child JavaScriptNode argument0Node;
    private @Child JavaScriptNode argument1Node;
    /**
     * Bit 0 set means the drop path is ready and isObjectNode_ is stored; bit 1 belongs to the
     * profile. It is marked for unsafe access because the profile writes it through the updater
     * above.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Stays null until the first execution, then is reused for every later call.
     */
    private @Child IsObjectNode isObjectNode_;

    private AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorDropNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // A null or shorter array leaves the missing child null, and execute calls both children
        // without a check, so callers must pass at least two nodes.
        this.argument0Node = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
        this.argument1Node = argumentNodes != null && 1 < argumentNodes.length ? argumentNodes[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {this.argument0Node, this.argument1Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        // Both arguments are evaluated exactly once, before the state check, so the slow path gets
        // these values instead of running the children again.
        Object argument0Value_ = this.argument0Node.execute(frameValue);
        Object argument1Value_ = this.argument1Node.execute(frameValue);
        if ((state_0 & 0b1) != 0 /* is-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */) {
            IsObjectNode isObjectNodeValue = this.isObjectNode_;
            // A null node here falls through to the slow path even if bit 0 is set.
            if (isObjectNodeValue != null) {
                return drop(argument0Value_, argument1Value_, isObjectNodeValue, INLINED_ERROR_BRANCH_);
            }
        }
        // Reached while the node is uninitialized; compiled code is invalidated so the node's
        // state can change in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value_, argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private JSDynamicObject executeAndSpecialize(Object argument0Value, Object argument1Value) {
        int state_0 = this.state_0_;
        // insert adopts the new node as a child of this node before it is first used.
        IsObjectNode isObjectNodeValue = this.insert(IsObjectNode.create());
        Objects.requireNonNull(isObjectNodeValue, "Specialization 'drop(Object, Object, IsObjectNode, InlinedBranchProfile)' cache 'isObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence publishes the new node's fields before its reference is written, and the
        // reference is stored before bit 0, so a thread that sees the bit also finds a usable
        // node.
        VarHandle.storeStoreFence();
        this.isObjectNode_ = isObjectNodeValue;
        // OR-ing keeps any bit the profile has already set; for example, state 0b10 becomes 0b11.
        this.state_0_ = state_0 | 0b1 /* add-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */;
        return drop(argument0Value, argument1Value, isObjectNodeValue, INLINED_ERROR_BRANCH_);
    }

    @Override
    public NodeCost getCost() {
        // Only bit 0 decides the cost and the profile's bit 1 is ignored, so a state of 0b10 still
        // reports UNINITIALIZED.
        if ((this.state_0_ & 0b1) == 0 /* is-not-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Reports the single drop entry as active (1) only when bit 0 is set and the node is
        // cached, and then lists the cached IsObjectNode with the profile; otherwise it reports 0
        // and no cache.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"drop", ((this.state_0_ & 0b1) != 0 /* is-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */ && this.isObjectNode_ != null) ? Byte.valueOf((byte) 1) : (byte) 0, ((this.state_0_ & 0b1) != 0 /* is-active drop(Object, Object, IsObjectNode, InlinedBranchProfile) */ && this.isObjectNode_ != null) ? new ArrayList<>(Collections.singletonList(Arrays.asList(new Object[]{this.isObjectNode_, INLINED_ERROR_BRANCH_}))) : null}});
    }

    @NeverDefault
    public static AsyncIteratorPrototypeBuiltins.AsyncIteratorDropNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorDropNodeGen(context, builtin, argumentNodes);
    }

}
