/*
 * Executes an every-style iterator builtin that takes an iterator and a callback and specializes
 * on whether the callback is callable. The iterator and callback come from two child nodes
 * evaluated on each run. A set bit in state_0_ lets execute or executeVoid call compatible or
 * incompatible directly. Otherwise they invalidate and call executeAndSpecialize, which records
 * the path taken. Bits 0b1 and 0b10 mark the two specializations, and 0b100 holds the branch
 * profile given to compatible.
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorEveryNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorEveryNodeGen
                extends IteratorPrototypeBuiltins.IteratorEveryNode implements Introspection.Provider {

    /**
     * Handle onto state_0_ that lets the profile below store its bit in that same int.
     */
    private static final InlineSupport.StateField STATE_0_IteratorEveryNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Error-branch profile for compatible, kept as one bit at offset 2 of state_0_, clear of the
     * specialization bits 0b1 and 0b10.
     */
    private static final InlinedBranchProfile INLINED_COMPATIBLE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorEveryNode_UPDATER.subUpdater(2, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Bits are only added, never removed. Because the field is compilation-final, each change is
     * preceded by an invalidation of compiled code.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorEveryNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Takes the first two argument nodes; a null or shorter array leaves the missing child
        // null.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array on each call, iterator first, then callback.
        return new JavaScriptNode[] {this.arguments0_, this.arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object iteratorValue = this.arguments0_.execute(frameValue);
        Object callbackfnValue = this.arguments1_.execute(frameValue);
        // Both the active bit and a callable callback are required. A non-callable callback always
        // goes to executeAndSpecialize from here, which runs incompatible and returns null.
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */ && isCallable(callbackfnValue)) {
            return compatible(iteratorValue, callbackfnValue, INLINED_COMPATIBLE_ERROR_BRANCH_);
        }
        // Returns to the interpreter and invalidates compiled code before state_0_ changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(iteratorValue, callbackfnValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // If compatible is active, execute evaluates the arguments and runs it, and the result is
        // discarded.
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */) {
            this.execute(frameValue);
            return;
        }
        Object iteratorValue = this.arguments0_.execute(frameValue);
        Object callbackfnValue = this.arguments1_.execute(frameValue);
        // Only this void path calls incompatible directly, since no result has to be produced.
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
        // isCallable splits every value: for example, a function adds 0b1 and runs compatible,
        // while a number adds 0b10 and runs incompatible.
        if (isCallable(callbackfnValue)) {
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active compatible(Object, Object, InlinedBranchProfile) */;
            return compatible(iteratorValue, callbackfnValue, INLINED_COMPATIBLE_ERROR_BRANCH_);
        }
        if (!isCallable(callbackfnValue)) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatible(Object, Object) */;
            incompatible(iteratorValue, callbackfnValue);
            // incompatible returns nothing, so null goes back to the caller.
            return null;
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, iteratorValue, callbackfnValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Mask 0b11 leaves out the profile bit 0b100, so an active profile alone does not make the
        // node initialized.
        if ((state_0 & 0b11) == 0 /* is-not-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Entry 0 is 0. Then each specialization gets an array of name, active flag and, for an
        // active compatible, its cached profile.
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
    public static IteratorPrototypeBuiltins.IteratorEveryNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorEveryNodeGen(context, builtin, arguments);
    }

}
