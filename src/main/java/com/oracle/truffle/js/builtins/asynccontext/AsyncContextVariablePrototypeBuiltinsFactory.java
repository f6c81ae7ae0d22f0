/*
 * Builds the executable nodes behind three prototype builtins of async context variable objects:
 * get, name and run. Each node first evaluates its argument child nodes. It then picks a handler
 * from an int bitmask state: bit 0b1 sends a JSAsyncContextVariableObject receiver to the matching
 * operation, and bit 0b10 sends any receiver that JSAsyncContextVariable.isJSAsyncContextVariable
 * rejects to invalidReceiver. When no set bit fits the current values, the node drops to the
 * interpreter and invalidates compiled code, and executeAndSpecialize adds the bit for the
 * matching case before handling the call. The run node also requires its fourth argument to be an
 * Object[], and it adopts a JSFunctionCallNode on first use, which it passes to run.
 */
package com.oracle.truffle.js.builtins.asynccontext;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.asynccontext.JSAsyncContextVariable;
import com.oracle.truffle.js.runtime.builtins.asynccontext.JSAsyncContextVariableObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Holds one node class per builtin; because each constructor is private, the static create methods
 * are the way to obtain instances.
 */
@GeneratedBy(AsyncContextVariablePrototypeBuiltins.class)
public final class AsyncContextVariablePrototypeBuiltinsFactory {

    @GeneratedBy(AsyncContextVariablePrototypeBuiltins.AsyncContextGetNode.class)
    @SuppressWarnings("javadoc")
    public static final class AsyncContextGetNodeGen extends AsyncContextVariablePrototypeBuiltins.AsyncContextGetNode implements Introspection.Provider {

        /**
         * Bitmask of enabled cases, only ever grown by executeAndSpecialize; CompilationFinal lets
         * compiled code treat it as a constant, which is why execute invalidates before any path
         * that changes it.
         */
        @CompilationFinal private int state;

        @Child private JavaScriptNode receiverNode;

        /**
         * Wires the receiver child from the builtin's argument nodes; the node starts in state 0
         * with no case enabled.
         */
        private AsyncContextGetNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            // Takes the first argument node as the receiver; with a null or empty array the child
            // stays null.
            this.receiverNode = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns a fresh one-element array, so writing into it does not replace this node's
            // child.
            return new JavaScriptNode[] {receiverNode};
        }

        /**
         * Evaluates the receiver once per call and reuses that value for both the fast checks and,
         * if needed, executeAndSpecialize.
         */
        @Override
        public Object execute(VirtualFrame frameValue) {

            // State is read once into a local so all checks below test one snapshot.
            int stateValue = state;
            Object receiverNodeValue__ = this.receiverNode.execute(frameValue);
            // State 0 means no case has been seen yet, so the fast checks are skipped and the call
            // goes straight to specialization.
            if (stateValue != 0) {

                // Fast path for a variable object receiver, taken only once bit 0b1 is set.
                if ((stateValue & 0b1) != 0 /* is-state_0 get(JSAsyncContextVariableObject) */ && receiverNodeValue__ instanceof JSAsyncContextVariableObject) {
                    JSAsyncContextVariableObject receiverNodeValue_ = (JSAsyncContextVariableObject) receiverNodeValue__;
                    return get(receiverNodeValue_);
                }
                // Rejected receivers reach invalidReceiver here only after bit 0b10 is set; a
                // receiver that isJSAsyncContextVariable accepts without being a
                // JSAsyncContextVariableObject fits neither test.
                if ((stateValue & 0b10) != 0 /* is-state_0 invalidReceiver(Object) */ && !JSAsyncContextVariable.isJSAsyncContextVariable(receiverNodeValue__)) {
                    return invalidReceiver(receiverNodeValue__);
                }
            }
            // Reached on first execution or with a receiver kind not yet enabled; compiled code
            // must be left here because executeAndSpecialize writes the compilation-final state.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue__);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // The result is dropped, but the receiver is still evaluated and the operation still
            // runs for its side effects.
            execute(frameValue);
            return;
        }

        /**
         * Slow path: chooses the case for this receiver, records it in state and performs it.
         */
        private Object executeAndSpecialize(Object receiverNodeValue__) {
            int stateValue = state;
            // Tests run in the same order as the fast path, so a variable object always selects
            // get even when both bits are set.
            if (receiverNodeValue__ instanceof JSAsyncContextVariableObject) {
                JSAsyncContextVariableObject receiverNodeValue_1 = (JSAsyncContextVariableObject) receiverNodeValue__;
                // The bit is set before get is called, so the next such receiver stays on the fast
                // path even if this call throws.
                this.state = stateValue = stateValue | 0b1 /* add-state_0 get(JSAsyncContextVariableObject) */;
                return get(receiverNodeValue_1);
            }
            if (!JSAsyncContextVariable.isJSAsyncContextVariable(receiverNodeValue__)) {
                {
                    this.state = stateValue = stateValue | 0b10 /* add-state_0 invalidReceiver(Object) */;
                    return invalidReceiver(receiverNodeValue__);
                }
            }
            // Only reached when the receiver is not a JSAsyncContextVariableObject yet
            // isJSAsyncContextVariable accepts it; the exception reports the child node and its
            // value.
            throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode}, receiverNodeValue__);
        }

        @Override
        public NodeCost getCost() {
            int stateValue = state;
            // x & (x - 1) clears the lowest set bit, so the result is zero only when at most one
            // bit is set. Example: state 0b01 gives 0 (monomorphic), 0b11 gives 0b10
            // (polymorphic), and 0 gives 0 (uninitialized).
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-state_0 */) {
                if (stateValue == 0 /* is-not-state_0 */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            int stateValue = state;
            // Describes each case as its name, an active byte of 1 when its bit is set, and null
            // for cached data; the leading 0 comes before the case entries.
            return Introspection.Provider.create(new Object[]{0, new Object[]{"get", ((stateValue & 0b1) != 0) || (false) ? (byte) 1 : (byte) 0, null}, new Object[]{"invalidReceiver", ((stateValue & 0b10) != 0) || (false) ? (byte) 1 : (byte) 0, null}});
        }

        @NeverDefault
        public static AsyncContextVariablePrototypeBuiltins.AsyncContextGetNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            // Each call builds a new node in state 0.
            return new AsyncContextGetNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Same dispatch scheme as the get node, but a variable object receiver is handed to name.
     */
    @GeneratedBy(AsyncContextVariablePrototypeBuiltins.AsyncContextNameNode.class)
    @SuppressWarnings("javadoc")
    public static final class AsyncContextNameNodeGen extends AsyncContextVariablePrototypeBuiltins.AsyncContextNameNode implements Introspection.Provider {

        @CompilationFinal private int state;

        @Child private JavaScriptNode receiverNode;

        private AsyncContextNameNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.receiverNode = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {receiverNode};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {

            int stateValue = state;
            Object receiverNodeValue__ = this.receiverNode.execute(frameValue);
            if (stateValue != 0) {

                // Bit 0b1 in this node enables name for variable object receivers.
                if ((stateValue & 0b1) != 0 /* is-state_0 name(JSAsyncContextVariableObject) */ && receiverNodeValue__ instanceof JSAsyncContextVariableObject) {
                    JSAsyncContextVariableObject receiverNodeValue_ = (JSAsyncContextVariableObject) receiverNodeValue__;
                    return name(receiverNodeValue_);
                }
                // Like the get node, receivers that are neither a variable object nor rejected by
                // isJSAsyncContextVariable fall through to specialization.
                if ((stateValue & 0b10) != 0 /* is-state_0 invalidReceiver(Object) */ && !JSAsyncContextVariable.isJSAsyncContextVariable(receiverNodeValue__)) {
                    return invalidReceiver(receiverNodeValue__);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue__);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object receiverNodeValue__) {
            int stateValue = state;
            if (receiverNodeValue__ instanceof JSAsyncContextVariableObject) {
                JSAsyncContextVariableObject receiverNodeValue_1 = (JSAsyncContextVariableObject) receiverNodeValue__;
                // Records the name case before calling it, so later calls with such receivers take
                // the fast path.
                this.state = stateValue = stateValue | 0b1 /* add-state_0 name(JSAsyncContextVariableObject) */;
                return name(receiverNodeValue_1);
            }
            if (!JSAsyncContextVariable.isJSAsyncContextVariable(receiverNodeValue__)) {
                {
                    this.state = stateValue = stateValue | 0b10 /* add-state_0 invalidReceiver(Object) */;
                    return invalidReceiver(receiverNodeValue__);
                }
            }
            // Reached only for a receiver that isJSAsyncContextVariable accepts but that is not a
            // JSAsyncContextVariableObject.
            throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode}, receiverNodeValue__);
        }

        @Override
        public NodeCost getCost() {
            int stateValue = state;
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-state_0 */) {
                if (stateValue == 0 /* is-not-state_0 */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            int stateValue = state;
            return Introspection.Provider.create(new Object[]{0, new Object[]{"name", ((stateValue & 0b1) != 0) || (false) ? (byte) 1 : (byte) 0, null}, new Object[]{"invalidReceiver", ((stateValue & 0b10) != 0) || (false) ? (byte) 1 : (byte) 0, null}});
        }

        @NeverDefault
        public static AsyncContextVariablePrototypeBuiltins.AsyncContextNameNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new AsyncContextNameNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for run; it evaluates four argument children and requires the last one to yield an
     * Object[] for either case to apply.
     */
    @GeneratedBy(AsyncContextVariablePrototypeBuiltins.AsyncContextRunNode.class)
    @SuppressWarnings("javadoc")
    public static final class AsyncContextRunNodeGen extends AsyncContextVariablePrototypeBuiltins.AsyncContextRunNode implements Introspection.Provider {

        @CompilationFinal private int state;

        @Child private JavaScriptNode receiverNode;
        @Child private JavaScriptNode valueNode;
        @Child private JavaScriptNode optionsNode;
        @Child private JavaScriptNode argsNode;
        /**
         * Call node adopted the first time the variable object case is specialized, then passed to
         * every run call; it stays null until then.
         */
        @Child private JSFunctionCallNode callNode;

        private AsyncContextRunNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.receiverNode = arguments != null && 0 < arguments.length ? arguments[0] : null;
            this.valueNode = arguments != null && 1 < arguments.length ? arguments[1] : null;
            this.optionsNode = arguments != null && 2 < arguments.length ? arguments[2] : null;
            // Arguments map by position: receiver, value, options, then the argument array; any
            // missing position leaves its child null.
            this.argsNode = arguments != null && 3 < arguments.length ? arguments[3] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {receiverNode, valueNode, optionsNode, argsNode};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {

            int stateValue = state;
            // All four children are evaluated in order before any state check, so their side
            // effects happen on every path, including the one that deoptimizes.
            Object receiverNodeValue__ = this.receiverNode.execute(frameValue);
            Object valueNodeValue_ = this.valueNode.execute(frameValue);
            Object optionsNodeValue_ = this.optionsNode.execute(frameValue);
            Object argsNodeValue_ = this.argsNode.execute(frameValue);
            if (stateValue != 0) {
                // A non-array args value skips both cases and falls through to
                // executeAndSpecialize, which then throws.
                if (argsNodeValue_ instanceof Object[]) {
                    Object[] argsNodeValue__ = (Object[]) argsNodeValue_;

                    // The null check on callNode ensures the fast path never calls run before the
                    // call node has been stored.
                    if ((stateValue & 0b1) != 0 /* is-state_0 run(JSAsyncContextVariableObject, Object, Object, Object[], JSFunctionCallNode) */ && receiverNodeValue__ instanceof JSAsyncContextVariableObject
                                    && this.callNode != null) {
                        JSAsyncContextVariableObject receiverNodeValue_ = (JSAsyncContextVariableObject) receiverNodeValue__;
                        return run(receiverNodeValue_, valueNodeValue_, optionsNodeValue_, argsNodeValue__, this.callNode);
                    }
                    if ((stateValue & 0b10) != 0 /* is-state_0 invalidReceiver(Object, Object, Object, Object[]) */ && !JSAsyncContextVariable.isJSAsyncContextVariable(receiverNodeValue__)) {
                        return invalidReceiver(receiverNodeValue__, valueNodeValue_, optionsNodeValue_, argsNodeValue__);
                    }
                }
            }
            // Passes the raw args value on, since executeAndSpecialize repeats the array check
            // itself.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue__, valueNodeValue_, optionsNodeValue_, argsNodeValue_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object receiverNodeValue__, Object valueNodeValue_, Object optionsNodeValue_, Object argsNodeValue_) {
            int stateValue = state;
            // Checked first, as in the fast path: neither case applies unless args is an array.
            if (argsNodeValue_ instanceof Object[]) {
                Object[] argsNodeValue__ = (Object[]) argsNodeValue_;
                if (receiverNodeValue__ instanceof JSAsyncContextVariableObject) {
                    JSAsyncContextVariableObject receiverNodeValue_1 = (JSAsyncContextVariableObject) receiverNodeValue__;
                    // insert makes this node the parent of the new call node before it is used.
                    JSFunctionCallNode callNodeValue = this.insert(JSFunctionCallNode.createCall());
                    // Guards the rule that the cached call node is never null, which the fast path
                    // relies on when it tests callNode.
                    callNodeValue = Objects.requireNonNull(callNodeValue, "Specialization 'run(JSAsyncContextVariableObject, Object, Object, Object[], JSFunctionCallNode)' cache 'callNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence orders the call node's initialisation before the field write that
                    // publishes it, so a thread that sees callNode non-null sees a complete node.
                    VarHandle.storeStoreFence();
                    // callNode is stored before the state bit, matching the fast path's test of
                    // both.
                    this.callNode = callNodeValue;
                    this.state = stateValue = stateValue | 0b1 /* add-state_0 run(JSAsyncContextVariableObject, Object, Object, Object[], JSFunctionCallNode) */;
                    return run(receiverNodeValue_1, valueNodeValue_, optionsNodeValue_, argsNodeValue__, callNodeValue);
                }
                // Arguments other than the receiver are still passed to invalidReceiver, so it
                // gets the full call.
                if (!JSAsyncContextVariable.isJSAsyncContextVariable(receiverNodeValue__)) {
                    {
                        this.state = stateValue = stateValue | 0b10 /* add-state_0 invalidReceiver(Object, Object, Object, Object[]) */;
                        return invalidReceiver(receiverNodeValue__, valueNodeValue_, optionsNodeValue_, argsNodeValue__);
                    }
                }
            }
            // Thrown when args is not an Object[], or when the receiver passes
            // isJSAsyncContextVariable without being a JSAsyncContextVariableObject; all four
            // children and their values are reported.
            throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode, this.valueNode, this.optionsNode, this.argsNode}, receiverNodeValue__, valueNodeValue_, optionsNodeValue_, argsNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int stateValue = state;
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-state_0 */) {
                if (stateValue == 0 /* is-not-state_0 */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            int stateValue = state;
            // The run case counts as active only when its bit is set and the call node exists.
            boolean runActive = ((stateValue & 0b1) != 0) && this.callNode != null;
            // cached values of the active specialization: one list per instance
            ArrayList<Object> runCached = null;
            if (runActive) {
                runCached = new ArrayList<>();
                // One inner list holding the call node, the single cached value run uses.
                runCached.add(Arrays.asList(new Object[]{this.callNode}));
            }
            // Same layout as the other nodes, except that run's entry carries runCached instead of
            // null.
            return Introspection.Provider.create(new Object[]{0, new Object[]{"run", runActive ? (byte) 1 : (byte) 0, runCached}, new Object[]{"invalidReceiver", ((stateValue & 0b10) != 0) || (false) ? (byte) 1 : (byte) 0, null}});
        }

        @NeverDefault
        public static AsyncContextVariablePrototypeBuiltins.AsyncContextRunNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new AsyncContextRunNodeGen(context, builtin, arguments);
        }

    }

}
