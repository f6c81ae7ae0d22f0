/*
 * Runs the find builtin: it evaluates a receiver and a callback node, then calls compatible when
 * the callback is callable and incompatible when it is not. Unlike the filter and flatMap nodes,
 * the fast path of execute only knows compatible, so a non-callable callback always passes through
 * executeAndSpecialize, while executeVoid has a fast path for incompatible too. One int holds both
 * the case bits and the branch profile handed to compatible, which is reached through
 * STATE_UPDATER.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorFindNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorFindNodeGen extends IteratorPrototypeBuiltins.IteratorFindNode implements Provider {

    /**
     * StateField reaches the state field by name through a method-handle lookup, so inlined
     * profiles can read and write slices of it.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state");
    /**
     * subUpdater(2, 1) gives the profile one bit starting at bit 2, that is mask 0b100, above the
     * two case bits. The profile object is static and shared by all instances; its recorded bit
     * sits in the state field.
     */
    private static final InlinedBranchProfile INLINED_COMPATIBLE_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    @CompilationFinal @UnsafeAccessedField private int state;

    private IteratorPrototypeBuiltinsFactory$IteratorFindNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[]{arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = this.state;
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        // Only bit 0b1 is tested, with no is-active check; with just 0b10 set, every call of
        // execute goes to specialization, which calls incompatible again.
        if ((state_ & 0b1) != 0 /* is-state_0 compatible(Object, Object, InlinedBranchProfile) */) {
            if (isCallable(arg1Value_)) {
                return compatible(arg0Value_, arg1Value_, INLINED_COMPATIBLE_ERROR_BRANCH);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // State is read before the arguments are evaluated; when compatible is enabled the call is
        // handed to execute, which evaluates the arguments itself, so they are still evaluated
        // only once.
        int state_ = this.state;
        if ((state_ & 0b1) != 0 /* is-state_0 compatible(Object, Object, InlinedBranchProfile) */) {
            execute(frameValue);
            return;
        }
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        // Reached only when compatible is not enabled; a callable callback here, or a clear 0b10
        // bit, leads to specialization.
        if ((state_ & 0b10) != 0 /* is-state_0 incompatible(Object, Object) */) {
            if (!isCallable(arg1Value_)) {
                incompatible(arg0Value_, arg1Value_);
                return;
            }
        }
        // No enabled case fits, so compiled code tied to the current state is invalidated before
        // the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(arg0Value_, arg1Value_);
        return;
    }

    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_ = state;
        if (isCallable(arg1Value)) {
            // The bit is stored before compatible runs, so the case stays enabled even if
            // compatible throws.
            this.state = state_ = state_ | 0b1 /* add-state_0 compatible(Object, Object, InlinedBranchProfile) */;
            return compatible(arg0Value, arg1Value, INLINED_COMPATIBLE_ERROR_BRANCH);
        } else if (!isCallable(arg1Value)) {
            this.state = state_ = state_ | 0b10 /* add-state_0 incompatible(Object, Object) */;
            incompatible(arg0Value, arg1Value);
            // incompatible produces no value, so this path returns null as its Object result.
            return null;
        } else {
            // The exception lists both argument nodes and their values so the failure can name
            // what matched no case.
            throw new UnsupportedSpecializationException(this, new Node[]{this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state;
        if ((state_ & 0b11) == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Masking with 0b11 keeps the profile bit out of the count: state 0b101 masks to 0b01
            // and 0b01 & 0b00 = 0, so it is MONOMORPHIC, whereas unmasked 0b101 & 0b100 would be
            // nonzero and wrongly POLYMORPHIC.
            if ((state_ & 0b11 & (state_ & 0b11) - 1) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = this.state;
        // compatible lists the profile as its cached data only once its bit is set; incompatible
        // has no cached data and reports null.
        return Provider.create(
                        new Object[]{0 /* introspectionId */,
                                        new Object[]{"compatible",
                                                        ((state_ & 0b1) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0),
                                                        ((state_ & 0b1) != 0) ? new ArrayList<Object>(Arrays.asList(new Object[]{Arrays.asList(new Object[]{
                                                                        INLINED_COMPATIBLE_ERROR_BRANCH,
                                                        })})) : null},
                                        new Object[]{"incompatible", ((state_ & 0b10) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null}});
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorFindNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorFindNodeGen(context, builtin, arguments);
    }

}
