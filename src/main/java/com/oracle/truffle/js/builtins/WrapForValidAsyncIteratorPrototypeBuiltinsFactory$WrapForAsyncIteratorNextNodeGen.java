/*
 * Runs the next builtin for wrapped async iterators as a self-specializing Truffle node. Each
 * execute evaluates the single argument node once and dispatches on the result: a
 * JSWrapForValidAsyncIteratorObject goes to next, and a value rejected by
 * JSWrapForValidAsyncIterator.isWrapForAsyncIterator goes to incompatible. Which of these paths
 * have been seen is recorded in state_0_, and that one field drives the fast path in execute, the
 * cost in getCost and the flags in getIntrospectionData.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSWrapForValidAsyncIterator;
import com.oracle.truffle.js.runtime.builtins.JSWrapForValidAsyncIteratorObject;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

@GeneratedBy(WrapForValidAsyncIteratorPrototypeBuiltins.WrapForAsyncIteratorNextNode.class)
public final class WrapForValidAsyncIteratorPrototypeBuiltinsFactory$WrapForAsyncIteratorNextNodeGen extends WrapForValidAsyncIteratorPrototypeBuiltins.WrapForAsyncIteratorNextNode implements Introspection.Provider {

    /**
     * Child that yields the value dispatched on; execute evaluates it exactly once per call.
     */
    @Node.Child
    private JavaScriptNode argument_;
    // bit 1: next specialization active, bit 2: incompatible specialization active
    @CompilerDirectives.CompilationFinal
    private int state_0_;

    private WrapForValidAsyncIteratorPrototypeBuiltinsFactory$WrapForAsyncIteratorNextNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first argument node is kept and further entries are ignored; a null or empty
        // array leaves argument_ null.
        this.argument_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override // com.oracle.truffle.api.dsl.Introspection.Provider
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1 and 2 describe next and incompatible as name, active flag
        // (byte 1 or 0) and a third entry left null because neither path keeps cached data.
        Object[] objArr = new Object[3];
        objArr[0] = 0;
        int stateBits = this.state_0_;
        Object[] next0Data = new Object[3];
        next0Data[0] = "next";
        if ((stateBits & 1) != 0) {
            next0Data[1] = (byte) 1;
        }
        if (next0Data[1] == null) {
            next0Data[1] = (byte) 0;
        }
        objArr[1] = next0Data;
        Object[] incompatible1Data = new Object[3];
        incompatible1Data[0] = "incompatible";
        if ((stateBits & 2) != 0) {
            incompatible1Data[1] = (byte) 1;
        }
        if (incompatible1Data[1] == null) {
            incompatible1Data[1] = (byte) 0;
        }
        objArr[2] = incompatible1Data;
        return Introspection.Provider.create(objArr);
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new one-element array is built on each call, so changing it does not change the child
        // field.
        return new JavaScriptNode[]{this.argument_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int stateBits = this.state_0_;
        Object argument1Value_ = this.argument_.execute(frameValue);
        // With state 0 nothing has been seen yet, so both checks are skipped and control always
        // falls through to executeAndSpecialize.
        if (stateBits != 0) {
            if ((stateBits & 1) != 0 && (argument1Value_ instanceof JSWrapForValidAsyncIteratorObject)) {
                JSWrapForValidAsyncIteratorObject wrapped = (JSWrapForValidAsyncIteratorObject) argument1Value_;
                return next(wrapped);
            }
            // This path is guarded by the negated helper check rather than by the instanceof test,
            // so a value the helper accepts never takes it.
            if ((stateBits & 2) != 0 && !JSWrapForValidAsyncIterator.isWrapForAsyncIterator(argument1Value_)) {
                return incompatible(argument1Value_);
            }
        }
        // No enabled path matched. Compiled code for this node is invalidated before specializing,
        // because state_0_ is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but the builtin still runs for its effects.
        execute(frameValue);
    }

    /**
     * Picks the path from the value and records its bit before running it. For example, a wrapped
     * object on a fresh node sets state to 1, and a later plain value raises it to 3.
     */
    private JSDynamicObject executeAndSpecialize(Object argument1Value) {
        int stateBits = this.state_0_;
        if (argument1Value instanceof JSWrapForValidAsyncIteratorObject) {
            JSWrapForValidAsyncIteratorObject wrapped = (JSWrapForValidAsyncIteratorObject) argument1Value;
            this.state_0_ = stateBits | 1;
            return next(wrapped);
        } else if (JSWrapForValidAsyncIterator.isWrapForAsyncIterator(argument1Value)) {
            // Reached only when the helper accepts a value that is not a
            // JSWrapForValidAsyncIteratorObject, a case neither path covers; state is left
            // unchanged.
            throw new UnsupportedSpecializationException(this, new Node[]{this.argument_}, argument1Value);
        } else {
            this.state_0_ = stateBits | 2;
            return incompatible(argument1Value);
        }
    }

    @Override
    public NodeCost getCost() {
        int stateBits = this.state_0_;
        if (stateBits == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // s & (s - 1) clears the lowest set bit, so a zero result means exactly one bit is set:
        // state 1 or 2 is monomorphic and state 3 is polymorphic.
        if ((stateBits & (stateBits - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static WrapForValidAsyncIteratorPrototypeBuiltins.WrapForAsyncIteratorNextNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Entry point used to build the node; each call returns a new instance.
        return new WrapForValidAsyncIteratorPrototypeBuiltinsFactory$WrapForAsyncIteratorNextNodeGen(context, builtin, arguments);
    }
}
