/*
 * Runs the next builtin for wrapped synchronous iterators as a self-specializing Truffle node. On
 * each call the argument node is evaluated once. A JSWrapForValidIteratorObject is passed to next,
 * and a value that JSWrapForValidIterator.isWrapForIterator rejects is passed to incompatible. The
 * paths taken so far are kept as bits in state_0_, which the fast path in execute, getCost and
 * getIntrospectionData read.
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
import com.oracle.truffle.js.runtime.builtins.JSWrapForValidIterator;
import com.oracle.truffle.js.runtime.builtins.JSWrapForValidIteratorObject;

@GeneratedBy(WrapForValidIteratorPrototypeBuiltins.WrapForIteratorNextNode.class)
public final class WrapForValidIteratorPrototypeBuiltinsFactory$WrapForIteratorNextNodeGen extends WrapForValidIteratorPrototypeBuiltins.WrapForIteratorNextNode implements Introspection.Provider {

    /**
     * Child evaluated once per execute to get the value dispatched on.
     */
    @Node.Child
    private JavaScriptNode argument_;
    // bit 1: next specialization active, bit 2: incompatible specialization active
    @CompilerDirectives.CompilationFinal
    private int state_0_;

    private WrapForValidIteratorPrototypeBuiltinsFactory$WrapForIteratorNextNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Uses arguments[0] only; with a null or empty array the child stays null.
        this.argument_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override // com.oracle.truffle.api.dsl.Introspection.Provider
    public Introspection getIntrospectionData() {
        // Entry 0 is 0, and entries 1 and 2 give name and active byte for next and incompatible.
        // The third slot of each stays null as neither path caches anything.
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
        // Wraps the lone child in a new array each time.
        return new JavaScriptNode[]{this.argument_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int stateBits = this.state_0_;
        Object argument1Value_ = this.argument_.execute(frameValue);
        // State 0 skips both checks, so a first call always specializes.
        if (stateBits != 0) {
            if ((stateBits & 1) != 0 && (argument1Value_ instanceof JSWrapForValidIteratorObject)) {
                JSWrapForValidIteratorObject iterated = (JSWrapForValidIteratorObject) argument1Value_;
                return next(iterated);
            }
            // The guard uses the negated helper check, so no value the helper accepts can take
            // this path.
            if ((stateBits & 2) != 0 && !JSWrapForValidIterator.isWrapForIterator(argument1Value_)) {
                return incompatible(argument1Value_);
            }
        }
        // No enabled path fits the value, so compiled code is invalidated before the state grows.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the builtin and ignores its result.
        execute(frameValue);
    }

    /**
     * Records the path's bit and then runs it. For example, a fresh node given a wrapped object
     * gets state 1, and a later non-wrapper value raises it to 3.
     */
    private Object executeAndSpecialize(Object argument1Value) {
        int stateBits = this.state_0_;
        if (argument1Value instanceof JSWrapForValidIteratorObject) {
            JSWrapForValidIteratorObject iterated = (JSWrapForValidIteratorObject) argument1Value;
            this.state_0_ = stateBits | 1;
            return next(iterated);
        } else if (JSWrapForValidIterator.isWrapForIterator(argument1Value)) {
            // Only for a value the helper accepts that is not a JSWrapForValidIteratorObject;
            // neither path handles it and state stays as it was.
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
        // A zero result of s & (s - 1) means one bit: 1 or 2 is monomorphic and 3 is polymorphic.
        if ((stateBits & (stateBits - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static WrapForValidIteratorPrototypeBuiltins.WrapForIteratorNextNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Returns a new node on each call.
        return new WrapForValidIteratorPrototypeBuiltinsFactory$WrapForIteratorNextNodeGen(context, builtin, arguments);
    }
}
