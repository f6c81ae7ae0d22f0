/*
 * Runs the some builtin of the iterator prototype by evaluating two argument nodes, the receiver
 * and a candidate function, and choosing one of two paths: compatible when the second value is
 * callable, incompatible for anything else. The int field state_0_ records which paths have been
 * seen: bit 0 for compatible, bit 1 for incompatible, and bit 2 for the branch profile handed to
 * compatible. The fast paths in execute and executeVoid read those bits. When no active path
 * matches, execution moves to the interpreter, and executeAndSpecialize sets the missing bit and
 * runs that path. getCost and getIntrospectionData read the same bits.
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
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorSomeNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorSomeNodeGen extends IteratorPrototypeBuiltins.IteratorSomeNode implements Introspection.Provider {

    /**
     * Updater over state_0_ that lets the inlined profile below keep its one bit inside the same
     * int instead of a separate field.
     */
    private static final InlineSupport.StateField STATE_0_IteratorSomeNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Takes one bit at offset 2 of state_0_, above the two path bits, so marking the error branch
     * never changes which paths are active.
     */
    private static final InlinedBranchProfile INLINED_COMPATIBLE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorSomeNode_UPDATER.subUpdater(2, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;

    private IteratorPrototypeBuiltinsFactory$IteratorSomeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short arguments array leaves the matching child null, yet execute dereferences
        // both children, so two nodes are expected.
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
        // Only the compatible case returns from here; a non-callable second value falls through to
        // executeAndSpecialize on every call, even once bit 1 is set, and gets null back there.
        if ((state_0 & 0b11) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */ && isCallable(arguments1Value_)) {
                return compatible(arguments0Value_, arguments1Value_, INLINED_COMPATIBLE_ERROR_BRANCH_);
            }
        }
        // Compiled code is invalidated before state_0_ changes, so compiled callers do not go on
        // running with the old set of paths.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // With compatible active, execute evaluates both children itself and covers either case,
        // so returning here keeps the children from being evaluated twice.
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */) {
            this.execute(frameValue);
            return;
        }
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // This is the only place the incompatible path runs without specializing; its result is
        // dropped because executeVoid returns nothing.
        if ((state_0 & 0b10) != 0 /* is-active incompatible(Object, Object) */ && !(isCallable(arguments1Value_))) {
            incompatible(arguments0Value_, arguments1Value_);
            return;
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(arguments0Value_, arguments1Value_);
        return;
    }

    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        if (isCallable(arguments1Value)) {
            // The bit is stored before compatible is called, so the path stays recorded even if
            // compatible throws.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active compatible(Object, Object, InlinedBranchProfile) */;
            return compatible(arguments0Value, arguments1Value, INLINED_COMPATIBLE_ERROR_BRANCH_);
        } else {
            if (!isCallable(arguments1Value)) {
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatible(Object, Object) */;
                incompatible(arguments0Value, arguments1Value);
                return null;
            } else {
                throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arguments0Value, arguments1Value);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-not-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so the result is zero only when one path is
            // active: 0b01 gives 0 and MONOMORPHIC, while 0b11 gives 0b10 and POLYMORPHIC.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-active compatible(Object, Object, InlinedBranchProfile) || incompatible(Object, Object) */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorSomeNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorSomeNodeGen(context, builtin, arguments);
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Each later slot describes one path as its name, an active flag byte of 1
        // or 0, and, for an active compatible path, a list holding the cached profile.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] compatibleData = new Object[3];
        compatibleData[0] = "compatible";
        if ((state_0 & 0b1) != 0 /* is-active compatible(Object, Object, InlinedBranchProfile) */) {
            compatibleData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {INLINED_COMPATIBLE_ERROR_BRANCH_}));
            compatibleData[2] = cached;
        }
        if (compatibleData[1] == null) {
            compatibleData[1] = (byte) 0;
        }
        data[1] = compatibleData;
        Object[] incompatibleData = new Object[3];
        incompatibleData[0] = "incompatible";
        if ((state_0 & 0b10) != 0 /* is-active incompatible(Object, Object) */) {
            incompatibleData[1] = (byte) 1;
        }
        if (incompatibleData[1] == null) {
            incompatibleData[1] = (byte) 0;
        }
        data[2] = incompatibleData;
        return Introspection.Provider.create(data);
    }
}
