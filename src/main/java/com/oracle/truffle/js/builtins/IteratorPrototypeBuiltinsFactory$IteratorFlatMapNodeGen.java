/*
 * Runs the flatMap builtin: two argument nodes give a receiver and a mapper, and the node calls
 * flatMap when the mapper is callable and unsupported when it is not. Cases already seen are
 * marked in state, and execute tries them before deoptimizing into executeAndSpecialize, which
 * marks the matching case and runs it. executeVoid calls execute and discards its value, and
 * getCost and getIntrospectionData derive their answers from the same bits.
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorFlatMapNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorFlatMapNodeGen extends IteratorPrototypeBuiltins.IteratorFlatMapNode implements Provider {

    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    /**
     * Bit 0b1 means flatMap has been used (callable mapper), bit 0b10 means unsupported has been
     * used; bits are only added.
     */
    @CompilationFinal private int state;

    private IteratorPrototypeBuiltinsFactory$IteratorFlatMapNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short array leaves the field null, yet execute evaluates both children without
        // checking, so at least two argument nodes must be supplied.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Each call builds a new array, so changes to it leave the child fields untouched.
        return new JavaScriptNode[]{arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = this.state;
        // Both arguments are evaluated, receiver first, before the state is examined, so each is
        // evaluated exactly once per call, including calls that then specialize.
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        if (state_ != 0 /* is-active */) {
            // Callability is tested on every call: state 0b1 with a non-callable mapper skips
            // flatMap, finds 0b10 clear and specializes to state 0b11, calling unsupported.
            if ((state_ & 0b1) != 0 /* is-state_0 flatMap(Object, Object) */) {
                if (isCallable(arg1Value_)) {
                    return flatMap(arg0Value_, arg1Value_);
                }
            }
            if ((state_ & 0b10) != 0 /* is-state_0 unsupported(Object, Object) */) {
                if (!isCallable(arg1Value_)) {
                    return unsupported(arg0Value_, arg1Value_);
                }
            }
        }
        // No enabled case fits, so compiled code that depends on the state is invalidated before
        // the state grows.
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
            // The bit is stored before flatMap runs, so the case stays enabled even if flatMap
            // throws.
            this.state = state_ = state_ | 0b1 /* add-state_0 flatMap(Object, Object) */;
            return flatMap(arg0Value, arg1Value);
        } else if (!isCallable(arg1Value)) {
            this.state = state_ = state_ | 0b10 /* add-state_0 unsupported(Object, Object) */;
            return unsupported(arg0Value, arg1Value);
        } else {
            // The exception holds both argument nodes and their values so the failure can show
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
            // Dropping the lowest set bit leaves zero only for one enabled case: 0b01 or 0b10 is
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
        // Reports flatMap and unsupported as name, 1 or 0 for enabled, and null for cached data,
        // which neither keeps.
        return Provider.create(
                        new Object[]{0 /* introspectionId */,
                                        new Object[]{"flatMap", ((state_ & 0b1) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null},
                                        new Object[]{"unsupported", ((state_ & 0b10) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null}});
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorFlatMapNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorFlatMapNodeGen(context, builtin, arguments);
    }

}
