/*
 * Runs the return builtin for wrapped async iterators as a self-specializing Truffle node. The
 * single argument is evaluated once per call. A JSWrapForValidAsyncIteratorObject is passed,
 * together with the current frame, to performReturn, while a value that
 * JSWrapForValidAsyncIterator.isWrapForAsyncIterator rejects goes to incompatible. Bits in
 * state_0_ record which paths have been taken, and execute, getCost and getIntrospectionData all
 * read them.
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

@GeneratedBy(WrapForValidAsyncIteratorPrototypeBuiltins.WrapForAsyncIteratorReturnNode.class)
public final class WrapForValidAsyncIteratorPrototypeBuiltinsFactory$WrapForAsyncIteratorReturnNodeGen extends WrapForValidAsyncIteratorPrototypeBuiltins.WrapForAsyncIteratorReturnNode implements Introspection.Provider {

    /**
     * Child producing the value whose type selects the path.
     */
    @Node.Child
    private JavaScriptNode argument_;
    // bit 1: performReturn specialization active, bit 2: incompatible specialization active
    @CompilerDirectives.CompilationFinal
    private int state_0_;

    private WrapForValidAsyncIteratorPrototypeBuiltinsFactory$WrapForAsyncIteratorReturnNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Keeps just the first argument node; a null or zero-length array leaves argument_ null.
        this.argument_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override // com.oracle.truffle.api.dsl.Introspection.Provider
    public Introspection getIntrospectionData() {
        // Builds a three-slot array: a leading 0, then name and active flag for performReturn and
        // for incompatible. Each third entry stays null since no cached values exist here.
        Object[] objArr = new Object[3];
        objArr[0] = 0;
        int stateBits = this.state_0_;
        Object[] performReturn1Data = new Object[3];
        performReturn1Data[0] = "performReturn";
        if ((stateBits & 1) != 0) {
            performReturn1Data[1] = (byte) 1;
        }
        if (performReturn1Data[1] == null) {
            performReturn1Data[1] = (byte) 0;
        }
        objArr[1] = performReturn1Data;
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
        // Returns a fresh wrapper around the single child on every call.
        return new JavaScriptNode[]{this.argument_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int stateBits = this.state_0_;
        Object argument1Value_ = this.argument_.execute(frameValue);
        // A node that has never run has state 0 and always specializes on its first call.
        if (stateBits != 0) {
            if ((stateBits & 1) != 0 && (argument1Value_ instanceof JSWrapForValidAsyncIteratorObject)) {
                JSWrapForValidAsyncIteratorObject wrapped = (JSWrapForValidAsyncIteratorObject) argument1Value_;
                // The frame is handed on because performReturn takes it, unlike incompatible.
                return performReturn(frameValue, wrapped);
            }
            // The negated helper check keeps any value the helper recognizes off this path, even
            // when it failed the instanceof test above.
            if ((stateBits & 2) != 0 && !JSWrapForValidAsyncIterator.isWrapForAsyncIterator(argument1Value_)) {
                return incompatible(argument1Value_);
            }
        }
        // Falling through means the value fits no enabled path, so compiled code is dropped before
        // the state is widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Same work as execute; only the returned object is thrown away.
        execute(frameValue);
    }

    /**
     * The bit is stored before the chosen path runs. For example, a plain value on a fresh node
     * yields state 2, and a later wrapped object makes it 3.
     */
    private JSDynamicObject executeAndSpecialize(VirtualFrame frameValue, Object argument1Value) {
        int stateBits = this.state_0_;
        if (argument1Value instanceof JSWrapForValidAsyncIteratorObject) {
            JSWrapForValidAsyncIteratorObject wrapped = (JSWrapForValidAsyncIteratorObject) argument1Value;
            this.state_0_ = stateBits | 1;
            return performReturn(frameValue, wrapped);
        } else if (JSWrapForValidAsyncIterator.isWrapForAsyncIterator(argument1Value)) {
            // Only a value the helper accepts that is not a JSWrapForValidAsyncIteratorObject
            // lands here; no bit is set, so it is rejected again on each call.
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
        // True when a single bit is set (1 or 2); both bits (3) report polymorphic.
        if ((stateBits & (stateBits - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static WrapForValidAsyncIteratorPrototypeBuiltins.WrapForAsyncIteratorReturnNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Builds a new node for the given context, builtin and argument nodes.
        return new WrapForValidAsyncIteratorPrototypeBuiltinsFactory$WrapForAsyncIteratorReturnNodeGen(context, builtin, arguments);
    }
}
