/*
 * Implements the self-specializing nodes behind three ShadowRealm prototype operations: wrapping a
 * value for another realm, evaluate and importValue. Each node keeps an int bitmask in which every
 * bit marks one specialization that has been activated. execute tests only the active bits, each
 * with its guard, in a fixed order. On a miss it drops to the interpreter, invalidates compiled
 * code and calls executeAndSpecialize, which creates the cached child nodes, publishes them, sets
 * the bit and runs the specialization. The evaluate node creates a GetWrappedValueNode as a cached
 * child and passes it to evaluate; getCost and getIntrospectionData read the same bitmask.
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
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.IsObjectNode;
import com.oracle.truffle.js.nodes.access.PropertySetNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.promise.ImportCallNode;
import com.oracle.truffle.js.nodes.promise.NewPromiseCapabilityNode;
import com.oracle.truffle.js.nodes.promise.PerformPromiseThenNode;
import com.oracle.truffle.js.nodes.unary.IsCallableNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.JSRealm;
import com.oracle.truffle.js.runtime.builtins.JSShadowRealm;
import com.oracle.truffle.js.runtime.builtins.JSShadowRealmObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Holds no state of its own; each nested node class is obtained only through its static create
 * method, because the constructors are private.
 */
@GeneratedBy(ShadowRealmPrototypeBuiltins.class)
public final class ShadowRealmPrototypeBuiltinsFactory {

    /**
     * Picks one of objectCallable, objectNotCallable or primitive for a value, depending on
     * whether IsCallableNode and IsObjectNode accept it; context and realm are passed straight
     * through to the chosen method.
     */
    @GeneratedBy(ShadowRealmPrototypeBuiltins.GetWrappedValueNode.class)
    static final class GetWrappedValueNodeGen extends ShadowRealmPrototypeBuiltins.GetWrappedValueNode implements Provider {

        /**
         * Bit 0b1 is objectCallable, 0b10 is objectNotCallable and 0b100 is primitive; 0 means
         * nothing is active yet. Bits are only ever added with |=, never cleared, so a node that
         * has seen both a function and a number keeps both paths.
         */
        @CompilationFinal private int state;
        /**
         * Shared by objectCallable and objectNotCallable; stays null until the first
         * specialization that needs it is activated, and is written at most once after that.
         */
        @Child private IsCallableNode isCallable;
        /**
         * Shared by objectNotCallable and primitive under the same write-once rule as isCallable.
         */
        @Child private IsObjectNode isObject;
        /**
         * Used only by objectCallable; it is created with the JSContext of the call that first
         * activates that specialization.
         */
        @Child private FunctionPrototypeBuiltins.CopyFunctionNameAndLengthNode objectCallableCopyNameAndLengthNode;

        private GetWrappedValueNodeGen() {
        }

        /**
         * Fast path: tries each active specialization in bit order and falls back to specializing
         * when none of them accepts the value.
         */
        @Override
        Object execute(JSContext context, JSRealm realm, Object value) {
            // Read into a local once so that every test in this call sees the same bits even if
            // another thread specializes concurrently.
            int state = this.state;
            if (state != 0) {
                // The null checks on the cached nodes below guard against reading a field before
                // it is visible; executeAndSpecialize writes the fields before it sets the bit, so
                // once the bit is seen they should already be set.
                if ((state & 0b1) != 0 /* is-active objectCallable(JSContext, JSRealm, Object, IsCallableNode, CopyFunctionNameAndLengthNode) */) {
                    IsCallableNode isCallable__ = this.isCallable;
                    if (isCallable__ != null) {
                        FunctionPrototypeBuiltins.CopyFunctionNameAndLengthNode readNameAndLengthNodeValue_ = this.objectCallableCopyNameAndLengthNode ;
                        if (readNameAndLengthNodeValue_ != null) {
                            if (isCallable__.executeBoolean(value)) {
                                return objectCallable(context, realm, value, isCallable__, readNameAndLengthNodeValue_);
                            }
                        }
                    }
                }
                // Example: a plain object such as {} passes isObject and fails isCallable, so it
                // lands here; a function never does, because objectCallable is tested first.
                if ((state & 0b10) != 0 /* is-active objectNotCallable(JSContext, JSRealm, Object, IsObjectNode, IsCallableNode) */) {
                    IsObjectNode isObject__ = this.isObject;
                    if (isObject__ != null) {
                        IsCallableNode isCallable__ = this.isCallable;
                        if (isCallable__ != null) {
                            if (isObject__.executeBoolean(value)) {
                                if (!isCallable__.executeBoolean(value)) {
                                    return objectNotCallable(context, realm, value, isObject__, isCallable__);
                                }
                            }
                        }
                    }
                }
                // Example: the number 42 or a string is not an object and is handled by primitive.
                if ((state & 0b100) != 0 /* is-active primitive(JSContext, JSRealm, Object, IsObjectNode) */) {
                    IsObjectNode isObject__ = this.isObject;
                    if (isObject__ != null) {
                        if (!(isObject__.executeBoolean(value))) {
                            return primitive(context, realm, value, isObject__);
                        }
                    }
                }
            }
            // No active specialization accepted the value, so compiled code that assumed the
            // current bits is discarded before new state is added.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(context, realm, value);
        }

        /**
         * Tries the three guards in the same order as execute and activates the first that holds;
         * the callable test comes before any object test, so a callable value is always routed to
         * objectCallable.
         */
        private Object executeAndSpecialize(JSContext context, JSRealm realm, Object value) {
            int state = this.state;
            IsCallableNode isCallable_ = this.isCallable ;
            IsCallableNode isCallable__ = isCallable_;
            // Reuses the shared IsCallableNode when one is already stored; otherwise a new one is
            // inserted, but it is written to the field only once a specialization that uses it is
            // chosen.
            if (isCallable_ == null) {
                isCallable__ = isCallable_ = (IsCallableNode) (insert((IsCallableNode.create())));
                // A shared cache uses null to mean uninitialized, so a factory that returned null
                // could not be told apart from a missing node.
                if (isCallable__ == null) {
                    throw new IllegalStateException("Specialization 'objectCallable(JSContext, JSRealm, Object, IsCallableNode, CopyFunctionNameAndLengthNode)' contains a shared cache with name 'isCallable' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (isCallable__.executeBoolean(value)) {
                if (this.isCallable == null) {
                    // The fence orders the initialization of the new node before the field write,
                    // so a thread that reads the field never sees a partly built child.
                    VarHandle.storeStoreFence();
                    this.isCallable = isCallable__;
                }
                {
                    // The copy node is created with this call's context and published before the
                    // state bit, matching the order execute relies on.
                    FunctionPrototypeBuiltins.CopyFunctionNameAndLengthNode copyNameAndLengthNode = this.insert(FunctionPrototypeBuiltins.CopyFunctionNameAndLengthNode.create(context));
                    Objects.requireNonNull(copyNameAndLengthNode, "Specialization 'objectCallable(JSContext, JSRealm, Object, IsCallableNode, CopyFunctionNameAndLengthNode)' cache 'copyNameAndLengthNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    objectCallableCopyNameAndLengthNode = copyNameAndLengthNode;
                    // The bit is set only after every cached field is written, which is what lets
                    // the fast path trust a set bit.
                    state |= 0b1 /* add-active objectCallable(JSContext, JSRealm, Object, IsCallableNode, CopyFunctionNameAndLengthNode) */;
                    this.state = state;
                    return objectCallable(context, realm, value, isCallable__, copyNameAndLengthNode);
                }
            }
            // Reached only for non-callable values; the shared IsObjectNode is looked up or
            // created the same way as isCallable above.
            IsObjectNode isObject_ = this.isObject ;
            IsObjectNode isObject__1 = isObject_;
            if (isObject_ == null) {
                isObject__1 = isObject_ = (IsObjectNode) (insert((IsObjectNode.create())));
                if (isObject__1 == null) {
                    throw new IllegalStateException("Specialization 'objectNotCallable(JSContext, JSRealm, Object, IsObjectNode, IsCallableNode)' contains a shared cache with name 'isObject' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (isObject__1.executeBoolean(value)) {
                // this.isCallable is read again because the earlier branch creates a node without
                // storing it when the value was not callable.
                IsCallableNode isCallable_1 = this.isCallable ;
                IsCallableNode isCallable__2 = isCallable_1;
                if (isCallable_1 == null) {
                    isCallable__2 = isCallable_1 = (IsCallableNode) (insert((IsCallableNode.create())));
                    if (isCallable__2 == null) {
                        throw new IllegalStateException("Specialization 'objectNotCallable(JSContext, JSRealm, Object, IsObjectNode, IsCallableNode)' contains a shared cache with name 'isCallable' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                // Both shared nodes are stored only if still unset, so a node already used by
                // another specialization is never replaced.
                if (!isCallable__2.executeBoolean(value)) {
                    if (this.isObject == null) {
                        VarHandle.storeStoreFence();
                        this.isObject = isObject__1;
                    }
                    if (this.isCallable == null) {
                        VarHandle.storeStoreFence();
                        this.isCallable = isCallable__2;
                    }
                    state |= 0b10 /* add-active objectNotCallable(JSContext, JSRealm, Object, IsObjectNode, IsCallableNode) */;
                    this.state = state;
                    return objectNotCallable(context, realm, value, isObject__1, isCallable__2);
                }
            }
            IsObjectNode isObject_1 = this.isObject ;
            IsObjectNode isObject__3 = isObject_1;
            if (isObject_1 == null) {
                isObject__3 = isObject_1 = (IsObjectNode) (insert((IsObjectNode.create())));
                if (isObject__3 == null) {
                    throw new IllegalStateException("Specialization 'primitive(JSContext, JSRealm, Object, IsObjectNode)' contains a shared cache with name 'isObject' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // Any value the IsObjectNode rejects becomes primitive, whatever its callability
            // answer was above.
            if (!(isObject__3.executeBoolean(value))) {
                if (this.isObject == null) {
                    VarHandle.storeStoreFence();
                    this.isObject = isObject__3;
                }
                state |= 0b100 /* add-active primitive(JSContext, JSRealm, Object, IsObjectNode) */;
                this.state = state;
                return primitive(context, realm, value, isObject__3);
            }
            // The inputs are plain parameters rather than child nodes, so the exception gets null
            // entries in place of nodes along with the three values.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, context, realm, value);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            Object[] data = new Object[4];
            data[0] = 0;
            int state = this.state;
            {
                Object[] objectCallableData_ = new Object[3];
                objectCallableData_[0] = "objectCallable";
                // A specialization is reported active only when its bit is set and all its cached
                // nodes are present, so a racing read during specialization shows it as inactive.
                if ((state & 0b1) != 0 /* is-state_0 objectCallable(JSContext, JSRealm, Object, IsCallableNode, CopyFunctionNameAndLengthNode) */ && isCallable != null && objectCallableCopyNameAndLengthNode != null) {
                    objectCallableData_[1] = (byte)1;
                    List<Object> cached_ = new ArrayList<>();;
                    {
                        Object cachedValue = isCallable;
                        Object copyNameAndLengthNodeValue = objectCallableCopyNameAndLengthNode;
                        List<?> c_ = Arrays.asList(cachedValue, copyNameAndLengthNodeValue);
                        cached_.add(c_);
                    }
                    objectCallableData_[2] = cached_;
                }
                // Inactive specializations get flag 0 and keep a null cache slot.
                if (objectCallableData_[1] == null) {
                    objectCallableData_[1] = (byte)0;
                }
                data[1] = objectCallableData_;
            }
            {
                Object[] objectNotCallableData_ = new Object[3];
                objectNotCallableData_[0] = "objectNotCallable";
                if ((state & 0b10) != 0 /* is-state_0 objectNotCallable(JSContext, JSRealm, Object, IsObjectNode, IsCallableNode) */ && isObject != null && isCallable != null) {
                    objectNotCallableData_[1] = (byte)1;
                    List<Object> cached_ = new ArrayList<>();;
                    {
                        Object cachedValue = isObject;
                        Object cachedValue_1 = isCallable;
                        List<?> c_ = Arrays.asList(cachedValue, cachedValue_1);
                        cached_.add(c_);
                    }
                    objectNotCallableData_[2] = cached_;
                }
                if (objectNotCallableData_[1] == null) {
                    objectNotCallableData_[1] = (byte)0;
                }
                data[2] = objectNotCallableData_;
            }
            {
                Object[] primitiveData_ = new Object[3];
                primitiveData_[0] = "primitive";
                if ((state & 0b100) != 0 /* is-state_0 primitive(JSContext, JSRealm, Object, IsObjectNode) */ && isObject != null) {
                    primitiveData_[1] = (byte)1;
                    List<Object> cached_ = new ArrayList<>();;
                    {
                        Object cachedValue = isObject;
                        List<?> c_ = Arrays.asList(cachedValue);
                        cached_.add(c_);
                    }
                    primitiveData_[2] = cached_;
                }
                if (primitiveData_[1] == null) {
                    primitiveData_[1] = (byte)0;
                }
                data[3] = primitiveData_;
            }
            return Provider.create(data);
        }

        /**
         * Always returns a new, uninitialized node with state 0.
         */
        @NeverDefault
        public static ShadowRealmPrototypeBuiltins.GetWrappedValueNode create() {
            return new GetWrappedValueNodeGen();
        }

    }

    /**
     * Evaluates the receiver and the source text from two child nodes, then routes a
     * JSShadowRealmObject receiver with a TruffleString to evaluate, such a receiver with a
     * non-string to invalidSourceText, and a receiver that JSShadowRealm.isJSShadowRealm rejects
     * to invalidReceiver.
     */
    @SuppressWarnings("javadoc")
    @GeneratedBy(ShadowRealmPrototypeBuiltins.ShadowRealmEvaluateNode.class)
    public static final class ShadowRealmEvaluateNodeGen extends ShadowRealmPrototypeBuiltins.ShadowRealmEvaluateNode implements Provider {

        /**
         * arguments0 yields the receiver and arguments1 the source text; either is null when the
         * nodes array is null or too short, and execute calls them without a null check, so
         * callers must supply both.
         */
        @Child private JavaScriptNode arguments0;
        @Child private JavaScriptNode arguments1;
        /**
         * Bit 0b1 is evaluate, 0b10 is invalidSourceText and 0b100 is invalidReceiver.
         */
        @CompilationFinal private int state;
        /**
         * Both cached nodes belong only to evaluate and are created together when it is first
         * activated.
         */
        @Child private IndirectCallNode evaluateCallNode;
        @Child private ShadowRealmPrototypeBuiltins.GetWrappedValueNode evaluateGetWrappedValue;

        /**
         * Only the first two entries of nodes are kept; any further entries are ignored.
         */
        private ShadowRealmEvaluateNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
            super(context, builtin);
            this.arguments0 = nodes != null && 0 < nodes.length ? nodes[0] : null;
            this.arguments1 = nodes != null && 1 < nodes.length ? nodes[1] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0, arguments1};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = this.state;
            // Both children run on every call, receiver first, before any dispatch, so their side
            // effects happen once per call whichever specialization is taken.
            Object thisValue_ = this.arguments0.execute(frameValue);
            Object arg1Value_ = this.arguments1.execute(frameValue);
            if (state != 0) /* Is-active */  {
                // The combined mask 0b11 lets one test skip the receiver type check when neither
                // receiver-based specialization is active.
                if ((state & 0b11) != 0 /* is-active evaluate(JSShadowRealmObject, TruffleString, IndirectCallNode, GetWrappedValueNode) || invalidSourceText(JSShadowRealmObject, Object) */) {
                    if (thisValue_ instanceof JSShadowRealmObject) {
                        JSShadowRealmObject thisValue__ = (JSShadowRealmObject) thisValue_;
                        if ((state & 0b1) != 0 /* is-active evaluate(JSShadowRealmObject, TruffleString, IndirectCallNode, GetWrappedValueNode) */) {
                            if (arg1Value_ instanceof TruffleString) {
                                TruffleString arg1Value__ = (TruffleString) arg1Value_;
                                IndirectCallNode evaluateCallNode = this.evaluateCallNode;
                                ShadowRealmPrototypeBuiltins.GetWrappedValueNode evaluateGetWrappedValue = this.evaluateGetWrappedValue;
                                // evaluate runs only once both of its cached nodes are visible;
                                // otherwise control falls through to the next active check.
                                if (evaluateCallNode != null && evaluateGetWrappedValue != null) {
                                    return evaluate(thisValue__, arg1Value__, evaluateCallNode, evaluateGetWrappedValue);
                                }
                            }
                        }
                        if ((state & 0b10) != 0 /* is-active invalidSourceText(JSShadowRealmObject, Object) */) {
                            // Only values that JSGuards.isString rejects reach invalidSourceText;
                            // a string that is not a TruffleString matches neither this guard nor
                            // evaluate.
                            if (!(JSGuards.isString(arg1Value_))) {
                                return invalidSourceText(thisValue__, arg1Value_);
                            }
                        }
                    }
                }
                if ((state & 0b100) != 0 /* is-active invalidReceiver(Object, Object) */) {
                    // The receiver test here uses JSShadowRealm.isJSShadowRealm rather than
                    // instanceof, and the argument is not inspected at all.
                    if (!(JSShadowRealm.isJSShadowRealm(thisValue_))) {
                        return invalidReceiver(thisValue_, arg1Value_);
                    }
                }
            }
            // Nothing active matched, so compiled code is invalidated before executeAndSpecialize
            // adds a new bit.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(thisValue_, arg1Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        /**
         * Tries evaluate, then invalidSourceText, then invalidReceiver, on the values execute
         * already computed so that no child runs twice.
         */
        private Object executeAndSpecialize(Object thisValue_, Object arg1Value_) {
            int state = this.state;
            if (thisValue_ instanceof JSShadowRealmObject) {
                JSShadowRealmObject thisValue__ = (JSShadowRealmObject) thisValue_;
                if (arg1Value_ instanceof TruffleString) {
                    TruffleString arg1Value__ = (TruffleString) arg1Value_;
                    {
                        // The call node and the wrapping node are each fenced and stored before
                        // the evaluate bit is set, so the fast path finds both non-null.
                        IndirectCallNode evaluateCallNode = (insert(IndirectCallNode.create()));
                        ShadowRealmPrototypeBuiltins.GetWrappedValueNode getWrappedValue = this.insert(ShadowRealmPrototypeBuiltins.GetWrappedValueNode.create());
                        Objects.requireNonNull(getWrappedValue, "Specialization 'evaluate(JSShadowRealmObject, TruffleString, IndirectCallNode, GetWrappedValueNode)' cache 'getWrappedValue' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.evaluateCallNode = evaluateCallNode;
                        VarHandle.storeStoreFence();
                        this.evaluateGetWrappedValue = getWrappedValue;
                        state |= 0b1 /* add-active evaluate(JSShadowRealmObject, TruffleString, IndirectCallNode, GetWrappedValueNode) */;
                        this.state = state;
                        return evaluate(thisValue__, arg1Value__, evaluateCallNode, getWrappedValue);
                    }
                }
                // Receiver is a JSShadowRealmObject but the source is no TruffleString; only a
                // value that JSGuards.isString rejects activates invalidSourceText.
                if (!(JSGuards.isString(arg1Value_))) {
                    state |= 0b10 /* add-active invalidSourceText(JSShadowRealmObject, Object) */;
                    this.state = state;
                    return invalidSourceText(thisValue__, arg1Value_);
                }
            }
            // Checked for every value that fell through the receiver branch above, whether or not
            // it was a JSShadowRealmObject.
            if (!(JSShadowRealm.isJSShadowRealm(thisValue_))) {
                state |= 0b100 /* add-active invalidReceiver(Object, Object) */;
                this.state = state;
                return invalidReceiver(thisValue_, arg1Value_);
            }
            // Unlike the wrapping node, this exception reports the two child nodes alongside their
            // evaluated values.
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0, this.arguments1}, thisValue_, arg1Value_);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            Object[] data = new Object[4];
            data[0] = 0;
            int state = this.state;
            {
                Object[] evaluateData_ = new Object[3];
                evaluateData_[0] = "evaluate";
                // evaluate counts as active only when its bit is set and both cached nodes are
                // present.
                if ((state & 0b1) != 0 /* is-state_0 evaluate(JSShadowRealmObject, TruffleString, IndirectCallNode, GetWrappedValueNode) */ && evaluateCallNode != null && evaluateGetWrappedValue != null) {
                    evaluateData_[1] = (byte)1;
                    List<Object> cached_ = new ArrayList<>();;
                    {
                        Object cachedValue = evaluateCallNode;
                        Object getWrappedValue = evaluateGetWrappedValue;
                        List<?> c_ = Arrays.asList(cachedValue, getWrappedValue);
                        cached_.add(c_);
                    }
                    evaluateData_[2] = cached_;
                }
                if (evaluateData_[1] == null) {
                    evaluateData_[1] = (byte)0;
                }
                data[1] = evaluateData_;
            }
            {
                Object[] invalidSourceTextData_ = new Object[3];
                invalidSourceTextData_[0] = "invalidSourceText";
                if ((state & 0b10) != 0 /* is-state_0 invalidSourceText(JSShadowRealmObject, Object) */) {
                    invalidSourceTextData_[1] = (byte)1;
                }
                if (invalidSourceTextData_[1] == null) {
                    invalidSourceTextData_[1] = (byte)0;
                }
                data[2] = invalidSourceTextData_;
            }
            {
                Object[] invalidReceiverData_ = new Object[3];
                invalidReceiverData_[0] = "invalidReceiver";
                if ((state & 0b100) != 0 /* is-state_0 invalidReceiver(Object, Object) */) {
                    invalidReceiverData_[1] = (byte)1;
                }
                if (invalidReceiverData_[1] == null) {
                    invalidReceiverData_[1] = (byte)0;
                }
                data[3] = invalidReceiverData_;
            }
            return Provider.create(data);
        }

        @NeverDefault
        public static ShadowRealmPrototypeBuiltins.ShadowRealmEvaluateNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
            return new ShadowRealmEvaluateNodeGen( context,  builtin,  nodes);
        }

    }

    /**
     * Evaluates three child nodes; a JSShadowRealmObject receiver goes to importValue with five
     * cached helper nodes, and a receiver rejected by JSShadowRealm.isJSShadowRealm goes to
     * invalidReceiver. The second and third values are passed to either method unchecked.
     */
    @SuppressWarnings("javadoc")
    @GeneratedBy(ShadowRealmPrototypeBuiltins.ShadowRealmImportValueNode.class)
    public static final class ShadowRealmImportValueNodeGen extends ShadowRealmPrototypeBuiltins.ShadowRealmImportValueNode implements Provider {

        /**
         * arguments0 yields the receiver and is the only value the guards inspect; arguments1 and
         * arguments2 go through unchanged.
         */
        @Child private JavaScriptNode arguments0;
        @Child private JavaScriptNode arguments1;
        @Child private JavaScriptNode arguments2;
        /**
         * Bit 0b1 is importValue and 0b10 is invalidReceiver.
         */
        @CompilationFinal private int state;
        /**
         * The five helper nodes below are used only by importValue and are created in one step
         * when it is first activated.
         */
        @Child private JSToStringNode importValueToStringNode;
        @Child private NewPromiseCapabilityNode importValueNewPromiseCapabilityNode;
        @Child private PerformPromiseThenNode importValuePerformPromiseThenNode;
        /**
         * Built with createSetHidden for EXPORT_NAME_STRING, the key constant taken from the
         * superclass.
         */
        @Child private PropertySetNode importValueSetExportNameStringNode;
        @Child private ImportCallNode importValueImportNode;

        /**
         * Takes the first three entries of nodes, leaving null for any the array lacks.
         */
        private ShadowRealmImportValueNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
            super(context, builtin);
            this.arguments0 = nodes != null && 0 < nodes.length ? nodes[0] : null;
            this.arguments1 = nodes != null && 1 < nodes.length ? nodes[1] : null;
            this.arguments2 = nodes != null && 2 < nodes.length ? nodes[2] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0, arguments1, arguments2};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = this.state;
            // All three children run before any check, in argument order, on every call.
            Object arg0Value_ = this.arguments0.execute(frameValue);
            Object arg1Value_ = this.arguments1.execute(frameValue);
            Object arg2Value_ = this.arguments2.execute(frameValue);
            if (state != 0) /* Is-active */  {
                // One test on 0b11 skips both specializations when neither is active.
                if ((state & 0b11) != 0 /* is-active importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode) || invalidReceiver(Object, Object, Object) */) {
                    // The receiver type is the only guard for importValue; the other two values
                    // may be anything, and any conversion of them happens inside importValue with
                    // the nodes it is given.
                    if ((state & 0b1) != 0 /* is-active importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode) */ && arg0Value_ instanceof JSShadowRealmObject) {
                        JSShadowRealmObject arg0Value__ = (JSShadowRealmObject) arg0Value_;
                        JSToStringNode importValueToStringNode = this.importValueToStringNode;
                        if (importValueToStringNode != null) {
                            NewPromiseCapabilityNode importValueNewPromiseCapabilityNode = this.importValueNewPromiseCapabilityNode;
                            if (importValueNewPromiseCapabilityNode != null) {
                                PerformPromiseThenNode importValuePerformPromiseThenNode = this.importValuePerformPromiseThenNode;
                                if (importValuePerformPromiseThenNode != null) {
                                    PropertySetNode importValueSetExportNameStringNode = this.importValueSetExportNameStringNode;
                                    if (importValueSetExportNameStringNode != null) {
                                        ImportCallNode importValueImportNode = this.importValueImportNode;
                                        // Only when all five helpers are visible does the fast
                                        // path call importValue; a missing one falls through to
                                        // the invalidReceiver check.
                                        if (importValueImportNode != null) {
                                            return importValue(arg0Value__, arg1Value_, arg2Value_, importValueToStringNode, importValueNewPromiseCapabilityNode, importValuePerformPromiseThenNode, importValueSetExportNameStringNode, importValueImportNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
                        // A JSShadowRealmObject receiver that missed the first branch is tested
                        // here too, so the result depends on what isJSShadowRealm answers for it.
                        if (!(JSShadowRealm.isJSShadowRealm(arg0Value_))) {
                            return invalidReceiver(arg0Value_, arg1Value_, arg2Value_);
                        }
                    }
                }
            }
            // No active specialization matched, so compiled code is invalidated before state is
            // extended.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value_, arg1Value_, arg2Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object arg0Value_, Object arg1Value_, Object arg2Value_) {
            // Only two cases are possible: a JSShadowRealmObject receiver activates importValue,
            // and a receiver rejected by isJSShadowRealm activates invalidReceiver.
            int state = this.state;
            if (arg0Value_ instanceof JSShadowRealmObject) {
                JSShadowRealmObject arg0Value__ = (JSShadowRealmObject) arg0Value_;
                {
                    // Each helper is created, checked for null, fenced and stored in turn; all
                    // five are written before the bit is set at the end.
                    JSToStringNode toStringNode = this.insert(JSToStringNode.create());
                    Objects.requireNonNull(toStringNode, "Specialization 'importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.importValueToStringNode = toStringNode;
                    // This node and the promise-then and import nodes below are built with
                    // getContext().
                    NewPromiseCapabilityNode newPromiseCapabilityNode = this.insert(NewPromiseCapabilityNode.create(getContext()));
                    Objects.requireNonNull(newPromiseCapabilityNode, "Specialization 'importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode)' cache 'newPromiseCapabilityNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.importValueNewPromiseCapabilityNode = newPromiseCapabilityNode;
                    PerformPromiseThenNode performPromiseThenNode = this.insert(PerformPromiseThenNode.create(getContext()));
                    Objects.requireNonNull(performPromiseThenNode, "Specialization 'importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode)' cache 'performPromiseThenNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.importValuePerformPromiseThenNode = performPromiseThenNode;
                    PropertySetNode setExportNameStringNode = this.insert(PropertySetNode.createSetHidden(EXPORT_NAME_STRING, getContext()));
                    Objects.requireNonNull(setExportNameStringNode, "Specialization 'importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode)' cache 'setExportNameStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.importValueSetExportNameStringNode = setExportNameStringNode;
                    ImportCallNode importNode = this.insert(ImportCallNode.create(getContext()));
                    Objects.requireNonNull(importNode, "Specialization 'importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode)' cache 'importNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.importValueImportNode = importNode;
                    // Setting the bit last means a thread that sees it also sees the five stored
                    // helpers.
                    state |= 0b1 /* add-active importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode) */;
                    this.state = state;
                    return importValue(arg0Value__, arg1Value_, arg2Value_, toStringNode, newPromiseCapabilityNode, performPromiseThenNode, setExportNameStringNode, importNode);
                }
            }
            // Reached only for receivers that are not JSShadowRealmObject instances.
            if (!(JSShadowRealm.isJSShadowRealm(arg0Value_))) {
                state |= 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
                this.state = state;
                return invalidReceiver(arg0Value_, arg1Value_, arg2Value_);
            }
            // Reports the three child nodes and their values when the receiver is neither kind the
            // guards accept.
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0, this.arguments1, this.arguments2}, arg0Value_, arg1Value_, arg2Value_);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            Object[] data = new Object[3];
            data[0] = 0;
            int state = this.state;
            {
                Object[] importValueData_ = new Object[3];
                importValueData_[0] = "importValue";
                // importValue is reported active only when its bit is set and all five helpers are
                // present.
                if ((state & 0b1) != 0 /* is-state_0 importValue(JSShadowRealmObject, Object, Object, JSToStringNode, NewPromiseCapabilityNode, PerformPromiseThenNode, PropertySetNode, ImportCallNode) */ && importValueToStringNode != null && importValueNewPromiseCapabilityNode != null && importValuePerformPromiseThenNode != null && importValueSetExportNameStringNode != null && importValueImportNode != null) {
                    importValueData_[1] = (byte)1;
                    List<Object> cached_ = new ArrayList<>();;
                    {
                        Object cachedValue = importValueToStringNode;
                        Object cachedValue_1 = importValueNewPromiseCapabilityNode;
                        Object cachedValue_2 = importValuePerformPromiseThenNode;
                        Object cachedValue_3 = importValueSetExportNameStringNode;
                        Object cachedValue_4 = importValueImportNode;
                        List<?> c_ = Arrays.asList(cachedValue, cachedValue_1, cachedValue_2, cachedValue_3, cachedValue_4);
                        cached_.add(c_);
                    }
                    importValueData_[2] = cached_;
                }
                if (importValueData_[1] == null) {
                    importValueData_[1] = (byte)0;
                }
                data[1] = importValueData_;
            }
            {
                Object[] invalidReceiverData_ = new Object[3];
                invalidReceiverData_[0] = "invalidReceiver";
                if ((state & 0b10) != 0 /* is-state_0 invalidReceiver(Object, Object, Object) */) {
                    invalidReceiverData_[1] = (byte)1;
                }
                if (invalidReceiverData_[1] == null) {
                    invalidReceiverData_[1] = (byte)0;
                }
                data[2] = invalidReceiverData_;
            }
            return Provider.create(data);
        }

        @NeverDefault
        public static ShadowRealmPrototypeBuiltins.ShadowRealmImportValueNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
            return new ShadowRealmImportValueNodeGen( context,  builtin,  nodes);
        }

    }

}
