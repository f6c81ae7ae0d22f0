/*
 * Runs the return builtin for wrapped synchronous iterators as a self-specializing Truffle node
 * with cached helper nodes. Each call evaluates the argument once. A JSWrapForValidIteratorObject
 * goes to doReturn along with the frame and three helpers: a method lookup keyed by
 * Strings.RETURN, a function call node and an iterator-result builder. A value that
 * JSWrapForValidIterator.isWrapForIterator rejects goes to incompatible. The helpers are created
 * lazily on the first wrapped value and then reused, and bits in state_0_ record which paths have
 * been taken.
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
import com.oracle.truffle.js.nodes.access.CreateIterResultObjectNode;
import com.oracle.truffle.js.nodes.access.GetMethodNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.Strings;
import com.oracle.truffle.js.runtime.builtins.JSWrapForValidIterator;
import com.oracle.truffle.js.runtime.builtins.JSWrapForValidIteratorObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(WrapForValidIteratorPrototypeBuiltins.WrapForIteratorReturnNode.class)
public final class WrapForValidIteratorPrototypeBuiltinsFactory$WrapForIteratorReturnNodeGen extends WrapForValidIteratorPrototypeBuiltins.WrapForIteratorReturnNode implements Introspection.Provider {

    /**
     * Child producing the value whose type chooses between doReturn and incompatible.
     */
    @Node.Child
    private JavaScriptNode argument_;
    // bit 1: doReturn specialization active, bit 2: incompatible specialization active
    @CompilerDirectives.CompilationFinal
    private int state_0_;

    /**
     * Looks up the method named by Strings.RETURN; null until the first wrapped value specializes
     * the node.
     */
    @Node.Child
    private GetMethodNode returnGetReturnNode_;

    /**
     * Calls the method that the lookup returns; null until doReturn is first specialized.
     */
    @Node.Child
    private JSFunctionCallNode returnMethodCallNode_;

    /**
     * Builds the iterator-result object doReturn returns; null before specialization.
     */
    @Node.Child
    private CreateIterResultObjectNode returnCreateIterResultObjectNode_;

    private WrapForValidIteratorPrototypeBuiltinsFactory$WrapForIteratorReturnNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first argument node is used; a null or empty array leaves argument_ null.
        this.argument_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override // com.oracle.truffle.api.dsl.Introspection.Provider
    public Introspection getIntrospectionData() {
        // Entry 0 is 0, then name, active flag and cache for doReturn, then name and flag for
        // incompatible.
        Object[] objArr = new Object[3];
        objArr[0] = 0;
        int stateBits = this.state_0_;
        GetMethodNode cachedReturnGetReturnNode_ = this.returnGetReturnNode_;
        JSFunctionCallNode cachedReturnMethodCallNode_ = this.returnMethodCallNode_;
        CreateIterResultObjectNode cachedReturnCreateIterResultObjectNode_ = this.returnCreateIterResultObjectNode_;
        Object[] doReturn1Data = new Object[3];
        doReturn1Data[0] = "doReturn";
        // The cache list, holding one triple of the three helper nodes, is filled only when bit 1
        // is set and all three fields are non-null. Otherwise slot 2 stays null and the flag falls
        // back to 0.
        if ((stateBits & 1) != 0 && cachedReturnGetReturnNode_ != null && cachedReturnMethodCallNode_ != null && cachedReturnCreateIterResultObjectNode_ != null) {
            doReturn1Data[1] = (byte) 1;
            ArrayList<Object> cache = new ArrayList<>();
            Object[] cached0 = new Object[3];
            cached0[0] = cachedReturnGetReturnNode_;
            cached0[1] = cachedReturnMethodCallNode_;
            cached0[2] = cachedReturnCreateIterResultObjectNode_;
            cache.add(Arrays.asList(cached0));
            doReturn1Data[2] = cache;
        }
        if (doReturn1Data[1] == null) {
            doReturn1Data[1] = (byte) 0;
        }
        objArr[1] = doReturn1Data;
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
        // A new one-element array on each call, separate from the child field.
        return new JavaScriptNode[]{this.argument_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int stateBits = this.state_0_;
        Object argument1Value_ = this.argument_.execute(frameValue);
        if (stateBits != 0) {
            // Bit 1 alone is not enough. Each helper field is also read into a local and
            // null-checked, so a node whose bit is set but whose helpers are not all visible falls
            // through to specialize instead of passing null.
            if ((stateBits & 1) != 0 && (argument1Value_ instanceof JSWrapForValidIteratorObject)) {
                JSWrapForValidIteratorObject iterated = (JSWrapForValidIteratorObject) argument1Value_;
                GetMethodNode getReturnNode_ = this.returnGetReturnNode_;
                if (getReturnNode_ != null) {
                    JSFunctionCallNode methodCallNode_ = this.returnMethodCallNode_;
                    if (methodCallNode_ != null) {
                        CreateIterResultObjectNode createIterResultObjectNode_ = this.returnCreateIterResultObjectNode_;
                        if (createIterResultObjectNode_ != null) {
                            return doReturn(frameValue, iterated, getReturnNode_, methodCallNode_, createIterResultObjectNode_);
                        }
                    }
                }
            }
            // Guarded by the negated helper check, so values the helper accepts never reach
            // incompatible, even if they failed the instanceof test.
            if ((stateBits & 2) != 0 && !JSWrapForValidIterator.isWrapForIterator(argument1Value_)) {
                return incompatible(argument1Value_);
            }
        }
        // No path fit, so compiled code is invalidated before the helpers or bits change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Executes for effect and ignores the result.
        execute(frameValue);
    }

    /**
     * For a wrapped object, creates the three helpers, stores them and then sets bit 1 before
     * calling doReturn. Any other value either throws or sets bit 2. A wrapped object on a fresh
     * node therefore yields state 1, and a later plain value raises it to 3.
     */
    private Object executeAndSpecialize(VirtualFrame frameValue, Object argument1Value) {
        int stateBits = this.state_0_;
        if (argument1Value instanceof JSWrapForValidIteratorObject) {
            JSWrapForValidIteratorObject iterated = (JSWrapForValidIteratorObject) argument1Value;
            // insert adopts the new node as a child of this one before it is stored in a field.
            GetMethodNode getReturnNode_ = insert(GetMethodNode.create(getContext(), Strings.RETURN));
            // Each helper must be non-null, because the fast path in execute reads null as "not
            // yet created".
            Objects.requireNonNull(getReturnNode_, "Specialization 'doReturn(VirtualFrame, JSWrapForValidIteratorObject, GetMethodNode, JSFunctionCallNode, CreateIterResultObjectNode)' cache 'getReturnNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The store-store fence orders the new node's initialization before the field write,
            // so a thread that sees the field sees a fully built node. The same pattern follows
            // for the other two helpers.
            VarHandle.storeStoreFence();
            this.returnGetReturnNode_ = getReturnNode_;
            JSFunctionCallNode methodCallNode_ = insert(JSFunctionCallNode.createCall());
            Objects.requireNonNull(methodCallNode_, "Specialization 'doReturn(VirtualFrame, JSWrapForValidIteratorObject, GetMethodNode, JSFunctionCallNode, CreateIterResultObjectNode)' cache 'methodCallNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.returnMethodCallNode_ = methodCallNode_;
            CreateIterResultObjectNode createIterResultObjectNode_ = insert(CreateIterResultObjectNode.create(getContext()));
            Objects.requireNonNull(createIterResultObjectNode_, "Specialization 'doReturn(VirtualFrame, JSWrapForValidIteratorObject, GetMethodNode, JSFunctionCallNode, CreateIterResultObjectNode)' cache 'createIterResultObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.returnCreateIterResultObjectNode_ = createIterResultObjectNode_;
            // The bit is set last, after all three fields hold their nodes.
            this.state_0_ = stateBits | 1;
            return doReturn(frameValue, iterated, getReturnNode_, methodCallNode_, createIterResultObjectNode_);
        } else if (JSWrapForValidIterator.isWrapForIterator(argument1Value)) {
            // Only for a value the helper accepts that is not a JSWrapForValidIteratorObject; no
            // helpers are built and no bit is set.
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
        // Exactly one bit set (1 or 2) is monomorphic, and both bits (3) are polymorphic.
        if ((stateBits & (stateBits - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static WrapForValidIteratorPrototypeBuiltins.WrapForIteratorReturnNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Each call constructs a new node with empty helper fields and state 0.
        return new WrapForValidIteratorPrototypeBuiltinsFactory$WrapForIteratorReturnNodeGen(context, builtin, arguments);
    }
}
