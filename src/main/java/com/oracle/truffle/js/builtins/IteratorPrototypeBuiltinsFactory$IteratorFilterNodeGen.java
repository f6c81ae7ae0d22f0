/*
 * Runs the filter builtin: it evaluates two argument nodes, a receiver and a callback, and chooses
 * filter when the callback is callable and unsupported when it is not. The state bits record which
 * of the two cases have been seen; execute tries those first and otherwise deoptimizes and calls
 * executeAndSpecialize, which sets the matching bit and runs the case. executeVoid reuses execute
 * and drops the result, and getCost and getIntrospectionData only read the bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorFilterNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorFilterNodeGen extends IteratorPrototypeBuiltins.IteratorFilterNode implements Provider {

    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    /**
     * Bit 0b1 means filter has been used (callable callback), bit 0b10 means unsupported has been
     * used; bits only accumulate.
     */
    @CompilationFinal private int state;

    private IteratorPrototypeBuiltinsFactory$IteratorFilterNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or too short array leaves the field null, while execute evaluates both children
        // without a null check, so callers must pass at least two argument nodes.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array is built on each call, so writing into it does not replace the child fields.
        return new JavaScriptNode[]{arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = this.state;
        // Both arguments are evaluated, receiver first, before any state test, so their side
        // effects happen once per call even when the call then goes to specialization.
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        if (state_ != 0 /* is-active */) {
            // Callability is re-checked on every call: with state 0b1 and a non-callable callback,
            // filter is skipped, bit 0b10 is clear, and specialization sets it and calls
            // unsupported, giving state 0b11.
            if ((state_ & 0b1) != 0 /* is-state_0 filter(Object, Object) */) {
                if (isCallable(arg1Value_)) {
                    return filter(arg0Value_, arg1Value_);
                }
            }
            if ((state_ & 0b10) != 0 /* is-state_0 unsupported(Object, Object) */) {
                if (!isCallable(arg1Value_)) {
                    return unsupported(arg0Value_, arg1Value_);
                }
            }
        }
        // Reached when no enabled case fits; compiled code depending on the old state is
        // invalidated before the state is widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_ = state;
        if (isCallable(arg1Value)) {
            // The bit is stored before filter runs, so the case stays enabled even if filter
            // throws.
            this.state = state_ = state_ | 0b1 /* add-state_0 filter(Object, Object) */;
            return filter(arg0Value, arg1Value);
        } else if (!isCallable(arg1Value)) {
            this.state = state_ = state_ | 0b10 /* add-state_0 unsupported(Object, Object) */;
            return unsupported(arg0Value, arg1Value);
        } else {
            // The exception carries the two argument nodes and their values so the failure can
            // name what matched no case.
            throw new UnsupportedSpecializationException(this, new Node[]{this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state;
        if ((state_ & 0b11) == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest set bit leaves zero only for a single case: 0b01 or 0b10 is
            // MONOMORPHIC, 0b11 is POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = this.state;
        // Reports filter and unsupported as name, 1 or 0 for enabled, and null because neither
        // keeps cached data.
        return Provider.create(
                        new Object[]{0 /* introspectionId */,
                                        new Object[]{"filter", ((state_ & 0b1) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null},
                                        new Object[]{"unsupported", ((state_ & 0b10) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null}});
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorFilterNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorFilterNodeGen(context, builtin, arguments);
    }

}
