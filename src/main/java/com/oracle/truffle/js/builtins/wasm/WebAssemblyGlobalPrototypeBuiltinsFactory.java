/*
 * Holds three Truffle nodes that back the getter, the setter and valueOf of WebAssembly global
 * objects. Each node evaluates its argument child nodes and then calls a specialization method
 * inherited from its superclass. Each keeps a bit set in state_0_ recording which specializations
 * are active. On a miss, execute deoptimizes and calls executeAndSpecialize, which creates the
 * cached converter node and InteropLibrary, publishes them, and only then sets the state bit. The
 * getter and setter add a doIncompatibleReceiver case for receivers that are not
 * JSWebAssemblyGlobalObject, while the valueOf node takes any receiver.
 */
package com.oracle.truffle.js.builtins.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.wasm.ToJSValueNode;
import com.oracle.truffle.js.nodes.wasm.ToJSValueNodeGen;
import com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNode;
import com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.wasm.JSWebAssemblyGlobalObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(WebAssemblyGlobalPrototypeBuiltins.class)
public final class WebAssemblyGlobalPrototypeBuiltinsFactory {

    /**
     * Resolved once and shared by all three nodes, so each cache initializer only has to call
     * createDispatched on it rather than resolving the library again.
     */
    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    /**
     * Node for the global value getter: argument 0 is the receiver, which selects between getValue
     * for a JSWebAssemblyGlobalObject and doIncompatibleReceiver for anything else.
     */
    @GeneratedBy(WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalGetValueNode.class)
    public static final class WebAssemblyGlobalGetValueNodeGen extends WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalGetValueNode implements Provider {

        /**
         * Receiver expression; its result decides which specialization runs.
         */
        @Child private JavaScriptNode arguments0_;

        /**
         * Bit 0 marks getValue as active and bit 1 marks doIncompatibleReceiver.
         * Compilation-final, so compiled code treats the bits as constants and must be invalidated
         * whenever they change.
         */
        @CompilationFinal private int state_0_;

        /**
         * Caches owned by the getValue specialization; both stay null until that specialization is
         * first taken, and both are adopted as children via insert.
         */
        @Child private ToJSValueNode getValue_toJSValueNode_;
        @Child private InteropLibrary getValue_globalReadLib_;

        /**
         * A null or empty arguments array leaves the receiver child null instead of failing here.
         */
        private WebAssemblyGlobalGetValueNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] { arguments0_ };
        }

        /**
         * Fast path: tries the active specializations in order and falls through to
         * respecialization when none of them accepts the current receiver.
         */
        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object arguments0Value_ = arguments0_.execute(frameValue);
            // A zero state means nothing has been specialized yet, so the node goes straight to
            // executeAndSpecialize.
            if (state_0 != 0 /* is-active getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary) || is-active doIncompatibleReceiver(Object) */) {
                // The null checks guard against reading the caches before executeAndSpecialize has
                // published them. Only when both are set is getValue reused with the same cached
                // nodes.
                if ((state_0 & 0b1) != 0 /* is-active getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary) */
                                && arguments0Value_ instanceof JSWebAssemblyGlobalObject thisGlobal) {
                    ToJSValueNode toJSValueNodeValue = this.getValue_toJSValueNode_;
                    if (toJSValueNodeValue != null) {
                        InteropLibrary globalReadLibValue = this.getValue_globalReadLib_;
                        if (globalReadLibValue != null) {
                            return getValue(thisGlobal, toJSValueNodeValue, globalReadLibValue);
                        }
                    }
                }
                // doIncompatibleReceiver runs only if the fallback guard agrees the receiver would
                // not be claimed by getValue.
                if ((state_0 & 0b10) != 0 /* is-active doIncompatibleReceiver(Object) */ && fallbackGuard_(state_0, arguments0Value_)) {
                    return doIncompatibleReceiver(arguments0Value_);
                }
            }
            // Reaching this point means the state bits must change, so compiled code built on the
            // old bits is discarded before specializing.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arguments0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // The result is computed for its side effects and dropped.
            execute(frameValue);
        }

        /**
         * Rejects the fallback only for a global object arriving while getValue is inactive, so
         * that receiver is sent to respecialization instead. Example: with state 0b10 and a global
         * receiver, the first check fails on bit 0 and this returns false. executeAndSpecialize
         * then sets the state to 0b11 and calls getValue.
         */
        private boolean fallbackGuard_(int state_0, Object arguments0Value_) {
            if (((state_0 & 0b1)) == 0 /* is-not-active getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary) */
                            && arguments0Value_ instanceof JSWebAssemblyGlobalObject) {
                return false;
            }
            return true;
        }

        /**
         * Runs in the interpreter. It picks the specialization from the receiver type, fills its
         * caches, ORs in its state bit and performs the call. Bits are only ever added, never
         * cleared.
         */
        private Object executeAndSpecialize(Object arguments0Value_) {
            int state_0 = state_0_;
            if (arguments0Value_ instanceof JSWebAssemblyGlobalObject thisGlobal) {
                // insert adopts the new node as a child of this node before it is stored.
                ToJSValueNode toJSValueNodeValue = this.insert(ToJSValueNodeGen.create());
                Objects.requireNonNull(toJSValueNodeValue,
                                "Specialization 'getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary)' cache 'toJSValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Makes the child node's construction visible before the field that publishes it,
                // so a concurrent reader that sees a non-null field sees a complete node.
                VarHandle.storeStoreFence();
                this.getValue_toJSValueNode_ = toJSValueNodeValue;
                // A dispatched library is not bound to one receiver; the argument caps how many
                // receiver cases it keeps before going generic.
                InteropLibrary globalReadLibValue = this.insert(WebAssemblyGlobalPrototypeBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
                Objects.requireNonNull(globalReadLibValue,
                                "Specialization 'getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary)' cache 'globalReadLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.getValue_globalReadLib_ = globalReadLibValue;
                // The state bit is set only after both caches are stored, which keeps the fast
                // path from taking getValue with unset fields.
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary) */;
                return getValue(thisGlobal, toJSValueNodeValue, globalReadLibValue);
            }
            // Any receiver that is not a JSWebAssemblyGlobalObject activates the fallback
            // specialization, which needs no caches.
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active doIncompatibleReceiver(Object) */;
            return doIncompatibleReceiver(arguments0Value_);
        }

        /**
         * Reports the cost from the state bits.
         */
        @Override
        public NodeCost getCost() {
            // x & (x - 1) clears the lowest set bit, so it is zero exactly when one bit is set.
            // State 0b01 or 0b10 is MONOMORPHIC; 0b11 & 0b10 = 0b10 is POLYMORPHIC.
            int state_0 = state_0_;
            if (state_0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else if ((state_0 & (state_0 - 1)) == 0 /* is-single-active doIncompatibleReceiver(Object) || is-single-active getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary) */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Factory used to build the getter node from the builtin's context, descriptor and
         * argument nodes.
         */
        @NeverDefault
        public static WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalGetValueNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyGlobalGetValueNodeGen(context, builtin, arguments);
        }

        /**
         * The leading 0 is followed by one entry per specialization: its name, an active flag
         * byte, and a list of its cached values or null. getValue counts as active only when its
         * bit is set and both caches are non-null.
         */
        @Override
        public Introspection getIntrospectionData() {
            return Introspection.Provider.create(new Object[]{0,
                            new Object[]{"getValue",
                                            (state_0_ & 0b1) != 0 /* is-active getValue(JSWebAssemblyGlobalObject, ToJSValueNode, InteropLibrary) */ && getValue_toJSValueNode_ != null && getValue_globalReadLib_ != null ? (byte) 1 : (byte) 0,
                                            (state_0_ & 0b1) != 0 && getValue_toJSValueNode_ != null && getValue_globalReadLib_ != null
                                                            ? new ArrayList<>(Arrays.<Object>asList(Arrays.asList(getValue_toJSValueNode_, getValue_globalReadLib_))) : null},
                            new Object[]{"doIncompatibleReceiver",
                                            (state_0_ & 0b10) != 0 /* is-active doIncompatibleReceiver(Object) */ ? (byte) 1 : (byte) 0, null}});
        }

    }

    /**
     * Node for the global value setter. Argument 0 is the receiver and argument 1 is an Object[]
     * of argument values; both must match for setValue, otherwise doIncompatibleReceiver runs.
     */
    @GeneratedBy(WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalSetValueNode.class)
    public static final class WebAssemblyGlobalSetValueNodeGen extends WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalSetValueNode implements Provider {

        /**
         * Gives atomic, offset-based access to state_0_, which lets an inlined profile keep its
         * own bits inside the same int field.
         */
        private static final StateField STATE_0_WebAssemblyGlobalSetValueNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");

        /**
         * Inlined branch profile stored in state_0_ at bit offset 2 with a length of 1, so bits 0
         * and 1 stay free for the specialization flags.
         */
        private static final InlinedBranchProfile INLINED_SET_VALUE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_WebAssemblyGlobalSetValueNode_UPDATER.subUpdater(2, 1)));

        @Child private JavaScriptNode arguments0_;
        /**
         * Produces the argument-value array expected by setValue.
         */
        @Child private JavaScriptNode arguments1_;

        /**
         * Also written through the StateField updater by the inlined profile, so it can hold bits
         * beyond the two specialization flags.
         */
        @CompilationFinal @UnsafeAccessedField private int state_0_;

        /**
         * Caches for setValue, empty until that specialization is first taken.
         */
        @Child private ToWebAssemblyValueNode setValue_toWebAssemblyValueNode_;
        @Child private InteropLibrary setValue_globalWriteLib_;

        /**
         * Missing entries in a short or null arguments array leave the matching child null.
         */
        private WebAssemblyGlobalSetValueNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
            this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] { arguments0_, arguments1_ };
        }

        /**
         * Mirrors the getter's fast path, but both the receiver type and the Object[] argument
         * type must match before setValue is reused.
         */
        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object arguments0Value_ = arguments0_.execute(frameValue);
            // Both children are evaluated, receiver first, before any specialization check.
            Object arguments1Value_ = arguments1_.execute(frameValue);
            // Masking with 0b11 ignores the profile bit at position 2. A state of 0b100 alone
            // therefore still counts as unspecialized.
            if ((state_0 & 0b11) != 0 /* is-active setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary) || is-active doIncompatibleReceiver(Object, Object) */) {
                // Passes the shared inlined profile together with this node's cached children into
                // setValue.
                if ((state_0 & 0b1) != 0 /* is-active setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary) */
                                && arguments0Value_ instanceof JSWebAssemblyGlobalObject thisGlobal && arguments1Value_ instanceof Object[] argValues) {
                    ToWebAssemblyValueNode toWebAssemblyValueNodeValue = this.setValue_toWebAssemblyValueNode_;
                    if (toWebAssemblyValueNodeValue != null) {
                        InteropLibrary globalWriteLibValue = this.setValue_globalWriteLib_;
                        if (globalWriteLibValue != null) {
                            return setValue(thisGlobal, argValues, INLINED_SET_VALUE_ERROR_BRANCH_, toWebAssemblyValueNodeValue, globalWriteLibValue);
                        }
                    }
                }
                // doIncompatibleReceiver is reused only when setValue would not claim these two
                // arguments.
                if ((state_0 & 0b10) != 0 /* is-active doIncompatibleReceiver(Object, Object) */ && fallbackGuard_(state_0, arguments0Value_, arguments1Value_)) {
                    return doIncompatibleReceiver(arguments0Value_, arguments1Value_);
                }
            }
            // Specializing changes the compilation-final state, so compiled code is invalidated
            // first.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arguments0Value_, arguments1Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Returns false only for a global receiver paired with an Object[] while setValue is
         * inactive, so that pair goes to respecialization. A global receiver with a non-array
         * second argument stays in the fallback.
         */
        private boolean fallbackGuard_(int state_0, Object arguments0Value_, Object arguments1Value_) {
            if (((state_0 & 0b1)) == 0 /* is-not-active setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary) */
                            && arguments0Value_ instanceof JSWebAssemblyGlobalObject && arguments1Value_ instanceof Object[]) {
                return false;
            }
            return true;
        }

        /**
         * Chooses setValue when both type checks pass, otherwise doIncompatibleReceiver. It fills
         * the caches before ORing in the flag bit.
         */
        private Object executeAndSpecialize(Object arguments0Value_, Object arguments1Value_) {
            int state_0 = state_0_;
            // The pattern variables bind the receiver and argument array for the first call of
            // setValue.
            if (arguments0Value_ instanceof JSWebAssemblyGlobalObject thisGlobal && arguments1Value_ instanceof Object[] argValues) {
                ToWebAssemblyValueNode toWebAssemblyValueNodeValue = this.insert(ToWebAssemblyValueNodeGen.create());
                Objects.requireNonNull(toWebAssemblyValueNodeValue,
                                "Specialization 'setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary)' cache 'toWebAssemblyValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.setValue_toWebAssemblyValueNode_ = toWebAssemblyValueNodeValue;
                // Created with the same dispatch cap as the getter's read library.
                InteropLibrary globalWriteLibValue = this.insert(WebAssemblyGlobalPrototypeBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
                Objects.requireNonNull(globalWriteLibValue,
                                "Specialization 'setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary)' cache 'globalWriteLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.setValue_globalWriteLib_ = globalWriteLibValue;
                // The OR keeps any profile bit at position 2 that is already in the state.
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary) */;
                return setValue(thisGlobal, argValues, INLINED_SET_VALUE_ERROR_BRANCH_, toWebAssemblyValueNodeValue, globalWriteLibValue);
            }
            // Records the fallback as active; later calls take the fast path while the guard
            // allows.
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active doIncompatibleReceiver(Object, Object) */;
            return doIncompatibleReceiver(arguments0Value_, arguments1Value_);
        }

        /**
         * Like the getter's cost check, but restricted to the two flag bits so the profile bit
         * cannot make the node look polymorphic.
         */
        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // Example: a state of 0b110 masks to 0b10, a single bit, so the node is MONOMORPHIC;
            // 0b111 masks to 0b11 and is POLYMORPHIC.
            if ((state_0 & 0b11) == 0) {
                return NodeCost.UNINITIALIZED;
            } else if ((state_0 & 0b11 & ((state_0 & 0b11) - 1)) == 0 /* is-single-active setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary) || is-single-active doIncompatibleReceiver(Object, Object) */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }

        @NeverDefault
        public static WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalSetValueNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyGlobalSetValueNodeGen(context, builtin, arguments);
        }

        @Override
        public Introspection getIntrospectionData() {
            // The setValue entry lists the inlined profile alongside the two cached children.
            return Introspection.Provider.create(new Object[]{0,
                            new Object[]{"setValue",
                                            (state_0_ & 0b1) != 0 /* is-active setValue(JSWebAssemblyGlobalObject, Object[], InlinedBranchProfile, ToWebAssemblyValueNode, InteropLibrary) */ && setValue_toWebAssemblyValueNode_ != null &&
                                                            setValue_globalWriteLib_ != null ? (byte) 1 : (byte) 0,
                                            (state_0_ & 0b1) != 0 && setValue_toWebAssemblyValueNode_ != null && setValue_globalWriteLib_ != null ? new ArrayList<>(
                                                            Arrays.<Object>asList(Arrays.asList(INLINED_SET_VALUE_ERROR_BRANCH_, setValue_toWebAssemblyValueNode_, setValue_globalWriteLib_))) : null},
                            new Object[]{"doIncompatibleReceiver",
                                            (state_0_ & 0b10) != 0 /* is-active doIncompatibleReceiver(Object, Object) */ ? (byte) 1 : (byte) 0, null}});
        }

    }

    /**
     * Node for valueOf: a single specialization takes any receiver, so this node has no fallback
     * or guard.
     */
    @GeneratedBy(WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalValueOfNode.class)
    public static final class WebAssemblyGlobalValueOfNodeGen extends WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalValueOfNode implements Provider {

        @Child private JavaScriptNode arguments0_;

        /**
         * Only bit 0 is used; it marks valueOf as active.
         */
        @CompilationFinal private int state_0_;

        /**
         * Cached children for valueOf, null until the first execution.
         */
        @Child private ToJSValueNode toJSValueNode_;
        @Child private InteropLibrary globalReadLib_;

        private WebAssemblyGlobalValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] { arguments0_ };
        }

        /**
         * Any receiver value is passed to valueOf once the caches exist, with no type check in
         * this node.
         */
        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object arguments0Value_ = arguments0_.execute(frameValue);
            // A nonzero state means valueOf has been specialized. The null checks still cover
            // caches that are not yet visible.
            if (state_0 != 0 /* is-active valueOf(Object, ToJSValueNode, InteropLibrary) */) {
                ToJSValueNode toJSValueNodeValue = this.toJSValueNode_;
                if (toJSValueNodeValue != null) {
                    InteropLibrary globalReadLibValue = this.globalReadLib_;
                    if (globalReadLibValue != null) {
                        return valueOf(arguments0Value_, toJSValueNodeValue, globalReadLibValue);
                    }
                }
            }
            // Only the first execution or unpublished caches reach this point and cause
            // invalidation.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arguments0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Always takes the single specialization: it creates both caches, publishes each behind a
         * store fence, then sets bit 0.
         */
        private Object executeAndSpecialize(Object arguments0Value_) {
            int state_0 = state_0_;
            ToJSValueNode toJSValueNodeValue = this.insert(ToJSValueNodeGen.create());
            Objects.requireNonNull(toJSValueNodeValue,
                            "Specialization 'valueOf(Object, ToJSValueNode, InteropLibrary)' cache 'toJSValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toJSValueNode_ = toJSValueNodeValue;
            InteropLibrary globalReadLibValue = this.insert(WebAssemblyGlobalPrototypeBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
            Objects.requireNonNull(globalReadLibValue,
                            "Specialization 'valueOf(Object, ToJSValueNode, InteropLibrary)' cache 'globalReadLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.globalReadLib_ = globalReadLibValue;
            // Set after both fields, so a reader that sees bit 0 finds the caches filled.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active valueOf(Object, ToJSValueNode, InteropLibrary) */;
            return valueOf(arguments0Value_, toJSValueNodeValue, globalReadLibValue);
        }

        /**
         * With one specialization, any nonzero state is MONOMORPHIC and the node never becomes
         * polymorphic.
         */
        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            if (state_0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static WebAssemblyGlobalPrototypeBuiltins.WebAssemblyGlobalValueOfNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyGlobalValueOfNodeGen(context, builtin, arguments);
        }

        /**
         * Reports one entry, valueOf, with its active flag and cached children when both are set.
         */
        @Override
        public Introspection getIntrospectionData() {
            return Introspection.Provider.create(new Object[]{0,
                            new Object[]{"valueOf",
                                            (state_0_ & 0b1) != 0 /* is-active valueOf(Object, ToJSValueNode, InteropLibrary) */ && toJSValueNode_ != null && globalReadLib_ != null ? (byte) 1 : (byte) 0,
                                            (state_0_ & 0b1) != 0 && toJSValueNode_ != null && globalReadLib_ != null
                                                            ? new ArrayList<>(Arrays.<Object>asList(Arrays.asList(toJSValueNode_, globalReadLib_))) : null}});
        }

    }
}
