/*
 * Builds the executable nodes behind four WebAssembly.Table prototype operations: reading the
 * length, getting an element, growing the table and setting an element. Each node class evaluates
 * its argument child nodes first. It then tests bits of its own state_ int to see which
 * specialization is already active and, on a hit, calls the inherited operation directly.
 * Otherwise it leaves compiled code and runs executeAndSpecialize, which sets up any caches and
 * turns the matching bit on. The get, grow and set nodes share one InteropLibrary factory and keep
 * an inlined branch profile in bit 1 of state_, and every node is built through its class's static
 * create method because the constructors are private.
 */
package com.oracle.truffle.js.builtins.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.wasm.ToJSValueNode;
import com.oracle.truffle.js.nodes.wasm.ToJSValueNodeGen;
import com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNode;
import com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.wasm.JSWebAssemblyTableObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Groups the four node classes; callers reach each one through its nested static create method.
 */
@GeneratedBy(WebAssemblyTablePrototypeBuiltins.class)
public final class WebAssemblyTablePrototypeBuiltinsFactory {

    /**
     * Resolved once when the class loads and reused by the get, grow and set nodes, so each builds
     * its dispatched InteropLibrary from this one factory instead of resolving it per node.
     */
    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);

    /**
     * Reads a table's length. A JSWebAssemblyTableObject receiver goes to getLength and any other
     * receiver goes to doIncompatibleReceiver. Bit 0 of state_ marks getLength active and bit 1
     * marks the incompatible-receiver path, and both may be set at once.
     */
    @GeneratedBy(WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGetLengthNode.class)
    @SuppressWarnings("unused")
    public static final class WebAssemblyTableGetLengthNodeGen extends WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGetLengthNode implements Introspection.Provider {

        /**
         * Evaluates the receiver; it stays null when the constructor's arguments array is null or
         * empty.
         */
        @Node.Child private JavaScriptNode table_;

        /**
         * Bit set of active specializations, 0b1 for getLength and 0b10 for
         * doIncompatibleReceiver. Compilation-final, so compiled code folds the current bits as
         * constants and must be invalidated before they change.
         */
        @CompilationFinal private int state_;

        private WebAssemblyTableGetLengthNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            // Only the first argument node is kept; any further nodes in the array are ignored.
            this.table_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Builds a new one-element array on each call, so writing into the result does not
            // replace the stored child.
            return new JavaScriptNode[] {table_};
        }

        // The fallback applies to every value the getLength specialization does not handle.
        private boolean fallbackGuard_(int state, Object table__) {
            // A table object is handed to the fallback only once getLength is active. Example:
            // with state 0b10 a table object fails the first test in execute, this guard returns
            // false, and the call goes to executeAndSpecialize, which turns getLength on instead
            // of reporting an incompatible receiver.
            if (((state & 0b1) == 0 /* is-not-active getLength(JSWebAssemblyTableObject) */) && table__ instanceof JSWebAssemblyTableObject) {
                return false;
            }
            return true;
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // State is read once into a local so every test below works on the same snapshot of
            // the bits.
            int state = state_;
            // The receiver is evaluated before any state test and the value is passed on to
            // executeAndSpecialize, so its side effects happen once whichever path is taken.
            Object table__ = table_.execute(frameValue);
            // Zero means neither specialization has run yet, so both tests are skipped and the
            // call goes straight to specialization.
            if (state != 0 /* is-active getLength(JSWebAssemblyTableObject) || doIncompatibleReceiver(Object) */) {
                if ((state & 0b1) != 0 /* is-active getLength(JSWebAssemblyTableObject) */ && table__ instanceof JSWebAssemblyTableObject) {
                    JSWebAssemblyTableObject tableObjectValue = (JSWebAssemblyTableObject) table__;
                    return getLength(tableObjectValue);
                }
                // Example: with state 0b11 and a number as receiver, the getLength test fails on
                // the type check, the guard returns true and doIncompatibleReceiver handles it.
                if ((state & 0b10) != 0 /* is-active doIncompatibleReceiver(Object) */ && fallbackGuard_(state, table__)) {
                    return doIncompatibleReceiver(table__);
                }
            }
            // Reached on the first call or for a value no active bit covers; invalidating first
            // discards compiled code that relied on the old bits before they are widened.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(table__);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        /**
         * Chooses the specialization by the receiver's type, ORs its bit into state_ and runs it.
         * Bits are only ever added here, never cleared.
         */
        private Object executeAndSpecialize(Object table__) {
            int state = state_;
            if (table__ instanceof JSWebAssemblyTableObject) {
                JSWebAssemblyTableObject tableObjectValue = (JSWebAssemblyTableObject) table__;
                this.state_ = state = state | 0b1 /* add-active getLength(JSWebAssemblyTableObject) */;
                return getLength(tableObjectValue);
            }
            // Every value that is not a table object lands here, including null, since instanceof
            // is false for null.
            this.state_ = state = state | 0b10 /* add-active doIncompatibleReceiver(Object) */;
            return doIncompatibleReceiver(table__);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Subtracting one clears the lowest set bit, so the AND is zero only when one bit
                // is set. Example: 0b10 & 0b01 is 0, giving monomorphic; 0b11 & 0b10 is 0b10,
                // giving polymorphic.
                if ((state & (state - 1)) == 0 /* is-single-active  */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            // Lists each specialization as its name, a byte 1 or 0 for active, and null because
            // neither keeps cached values.
            return Introspection.Provider.create(0, new Object[] {"getLength", (state_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null}, new Object[] {"doIncompatibleReceiver", (state_ & 0b10) != 0 ? (byte) 1 : (byte) 0, null});
        }

        /**
         * Marked as never returning a default value; it always returns a new node.
         */
        @NeverDefault
        public static WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGetLengthNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyTableGetLengthNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Reads one table element through the single specialization get, which accepts any table and
     * index values and uses a ToJSValueNode and an interop library. Bit 0 of state_ marks get
     * active and bit 1 belongs to the inlined error-branch profile.
     */
    @GeneratedBy(WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGetNode.class)
    @SuppressWarnings("unused")
    public static final class WebAssemblyTableGetNodeGen extends WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGetNode implements Introspection.Provider {

        /**
         * Gives the inlined profile access to its bit inside state_; this shared use is why state_
         * is marked as accessed through unsafe field access.
         */
        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_");

        /**
         * Evaluates the table argument, and the next child evaluates the index; either is null
         * when the constructor array is too short.
         */
        @Node.Child private JavaScriptNode arguments0_;
        @Node.Child private JavaScriptNode arguments1_;

        /**
         * Holds the specialization bit in bit 0 and the error-branch profile bit in bit 1 of the
         * same int.
         */
        @CompilationFinal @UnsafeAccessedField private int state_;
        /**
         * Cached converter for get; null until executeAndSpecialize first stores it.
         */
        @Node.Child private ToJSValueNode toJSValueNode;
        /**
         * Cached interop library for get; like the converter, null until the first specialization.
         */
        @Node.Child private InteropLibrary tableGetLib;

        private WebAssemblyTableGetNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
            this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns a new array each time, in the order table, index.
            return new JavaScriptNode[] {arguments0_, arguments1_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = state_;
            // Both arguments are evaluated before the state test, so each is evaluated once even
            // when the call falls through to specialization.
            Object tableObject__ = arguments0_.execute(frameValue);
            Object index__ = arguments1_.execute(frameValue);
            // The fast path needs both caches non-null as well as bit 0, so if the bit is seen
            // before the cache fields the call specializes again rather than passing null to get.
            if ((state & 0b1) != 0 /* is-active get(Object, Object, ToJSValueNode, InteropLibrary, InlinedBranchProfile) */ && toJSValueNode != null && tableGetLib != null) {
                return get(tableObject__, index__, this.toJSValueNode, this.tableGetLib, INLINED_ERROR_BRANCH);
            }
            // Leaves compiled code and invalidates it because the slow path below writes new child
            // nodes and state bits.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tableObject__, index__);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object tableObject, Object index) {
            int state = state_;
            // A fresh converter is adopted into the tree by insert so it has this node as parent;
            // each run of this method replaces any earlier cache.
            ToJSValueNode toJSValueNodeThreadLocal1 = this.insert((ToJSValueNodeGen.create()));
            Objects.requireNonNull(toJSValueNodeThreadLocal1, "Specialization 'get(Object, Object, ToJSValueNode, InteropLibrary, InlinedBranchProfile)' cache 'toJSValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Orders the writes that build the new node before the write that publishes it, so a
            // thread reading the field sees a fully built node.
            VarHandle.storeStoreFence();
            this.toJSValueNode = toJSValueNodeThreadLocal1;
            // Creates a dispatched library from the shared factory and adopts it as a child in the
            // same way.
            InteropLibrary tableGetLib1 = this.insert((WebAssemblyTablePrototypeBuiltinsFactory.INTEROP_LIBRARY.createDispatched(5)));
            Objects.requireNonNull(tableGetLib1, "Specialization 'get(Object, Object, ToJSValueNode, InteropLibrary, InlinedBranchProfile)' cache 'tableGetLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.tableGetLib = tableGetLib1;
            // The bit is set only after both caches are stored, matching the null checks on the
            // fast path.
            this.state_ = state = state | 0b1 /* add-active get(Object, Object, ToJSValueNode, InteropLibrary, InlinedBranchProfile) */;
            return get(tableObject, index, toJSValueNodeThreadLocal1, tableGetLib1, INLINED_ERROR_BRANCH);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            // Only bit 0 is tested, so the profile bit never changes the cost; the node is either
            // uninitialized or monomorphic.
            if ((state & 0b1) == 0 /* is-not-active get(Object, Object, ToJSValueNode, InteropLibrary, InlinedBranchProfile) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state = state_;
            Object[] specialization = new Object[3];
            specialization[0] = "get";
            // Cached values are reported only when the bit is set and both caches are present; the
            // list has one entry holding converter, library and profile.
            if ((state & 0b1) != 0 /* is-active get(Object, Object, ToJSValueNode, InteropLibrary, InlinedBranchProfile) */ && toJSValueNode != null && tableGetLib != null) {
                specialization[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] {toJSValueNode, tableGetLib, INLINED_ERROR_BRANCH}));
                specialization[2] = cached;
            } else {
                specialization[1] = (byte) 0;
            }
            return Introspection.Provider.create(0, specialization);
        }

        @NeverDefault
        public static WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGetNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyTableGetNodeGen(context, builtin, arguments);
        }

        /**
         * Error-branch profile passed to get. subUpdater(1, 1) gives it one bit starting at bit 1
         * of state_, next to the specialization bit, so the profile needs no field of its own.
         */
        private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

    }

    /**
     * Grows a table through the single specialization grow, which takes the table, the delta and
     * an Object[] of further arguments and uses a ToWebAssemblyValueNode and an interop library.
     * Bit 0 of state_ marks grow active and bit 1 holds the error-branch profile.
     */
    @GeneratedBy(WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGrowNode.class)
    @SuppressWarnings("unused")
    public static final class WebAssemblyTableGrowNodeGen extends WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGrowNode implements Introspection.Provider {

        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_");

        @Node.Child private JavaScriptNode arguments0_;
        @Node.Child private JavaScriptNode arguments1_;
        /**
         * Third child yields the extra-argument array; trailing children stay null when the
         * constructor array is short.
         */
        @Node.Child private JavaScriptNode arguments2_;

        @CompilationFinal @UnsafeAccessedField private int state_;
        /**
         * Cached converter for grow; null until the first successful specialization.
         */
        @Node.Child private ToWebAssemblyValueNode toWebAssemblyValueNode;
        /**
         * Cached interop library for grow; null until the first successful specialization.
         */
        @Node.Child private InteropLibrary tableGrowLib;

        private WebAssemblyTableGrowNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
            this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
            this.arguments2_ = arguments != null && arguments.length > 2 ? arguments[2] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0_, arguments1_, arguments2_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = state_;
            Object tableObject = arguments0_.execute(frameValue);
            Object delta = arguments1_.execute(frameValue);
            // All three arguments are evaluated before the state test, so each runs once even on
            // the slow path.
            Object args = arguments2_.execute(frameValue);
            // The array type is tested on every call because the third child's result is typed as
            // Object; a non-array value skips the fast path.
            if ((state & 0b1) != 0 /* is-active grow(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */ && (args instanceof Object[])) {
                Object[] argsCasted = (Object[]) args;
                if (toWebAssemblyValueNode != null && tableGrowLib != null) {
                    return grow(tableObject, delta, argsCasted, this.toWebAssemblyValueNode, this.tableGrowLib, INLINED_ERROR_BRANCH);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tableObject, delta, args);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object tableObject, Object delta, Object args) {
            int state = state_;
            // Example: if the third child yields a string instead of an Object[], no cache is
            // created, state_ is left unchanged and the exception below reports the three child
            // nodes and their values.
            if ((args instanceof Object[])) {
                Object[] argsCasted = (Object[]) args;
                // Converter and library are created only after the array check passes, so a
                // rejected call leaves the caches untouched.
                ToWebAssemblyValueNode toWebAssemblyValueNode1 = this.insert((ToWebAssemblyValueNodeGen.create()));
                Objects.requireNonNull(toWebAssemblyValueNode1, "Specialization 'grow(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile)' cache 'toWebAssemblyValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Publishes the converter only after it is fully built, as in the get node.
                VarHandle.storeStoreFence();
                this.toWebAssemblyValueNode = toWebAssemblyValueNode1;
                InteropLibrary tableGrowLib1 = this.insert((WebAssemblyTablePrototypeBuiltinsFactory.INTEROP_LIBRARY.createDispatched(5)));
                Objects.requireNonNull(tableGrowLib1, "Specialization 'grow(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile)' cache 'tableGrowLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.tableGrowLib = tableGrowLib1;
                // The bit is set only after both caches are stored, so the fast path's null checks
                // pass once it is visible.
                this.state_ = state = state | 0b1 /* add-active grow(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */;
                return grow(tableObject, delta, argsCasted, toWebAssemblyValueNode1, tableGrowLib1, INLINED_ERROR_BRANCH);
            }
            // Thrown for any non-array third argument, including null; no bit records this case,
            // so every such call comes back here and throws again.
            throw new UnsupportedSpecializationException(this, new Node[] {arguments0_, arguments1_, arguments2_}, tableObject, delta, args);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            // Only bit 0 decides the cost; the profile bit is ignored.
            if ((state & 0b1) == 0 /* is-not-active grow(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state = state_;
            Object[] specialization = new Object[3];
            specialization[0] = "grow";
            // Cached values are reported only when grow is active and both caches are present.
            if ((state & 0b1) != 0 /* is-active grow(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */ && toWebAssemblyValueNode != null && tableGrowLib != null) {
                specialization[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] {toWebAssemblyValueNode, tableGrowLib, INLINED_ERROR_BRANCH}));
                specialization[2] = cached;
            } else {
                specialization[1] = (byte) 0;
            }
            return Introspection.Provider.create(0, specialization);
        }

        @NeverDefault
        public static WebAssemblyTablePrototypeBuiltins.WebAssemblyTableGrowNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyTableGrowNodeGen(context, builtin, arguments);
        }

        /**
         * Error-branch profile passed to grow, stored in bit 1 of this node's state_ through
         * subUpdater(1, 1).
         */
        private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

    }

    /**
     * Writes one table element through the single specialization set, which takes the table, an
     * index and an Object[] of further arguments and uses a ToWebAssemblyValueNode and an interop
     * library. Bit 0 of state_ marks set active and bit 1 holds the error-branch profile.
     */
    @GeneratedBy(WebAssemblyTablePrototypeBuiltins.WebAssemblyTableSetNode.class)
    @SuppressWarnings("unused")
    public static final class WebAssemblyTableSetNodeGen extends WebAssemblyTablePrototypeBuiltins.WebAssemblyTableSetNode implements Introspection.Provider {

        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_");

        @Node.Child private JavaScriptNode arguments0_;
        @Node.Child private JavaScriptNode arguments1_;
        /**
         * Third child yields the extra-argument array; null when the constructor array has fewer
         * than three entries.
         */
        @Node.Child private JavaScriptNode arguments2_;

        @CompilationFinal @UnsafeAccessedField private int state_;
        /**
         * Cached converter for set; null until the first successful specialization.
         */
        @Node.Child private ToWebAssemblyValueNode toWebAssemblyValueNode;
        /**
         * Cached interop library for set; null until the first successful specialization.
         */
        @Node.Child private InteropLibrary tableSetLib;

        private WebAssemblyTableSetNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
            this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
            this.arguments2_ = arguments != null && arguments.length > 2 ? arguments[2] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0_, arguments1_, arguments2_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = state_;
            Object tableObject__ = arguments0_.execute(frameValue);
            Object index__ = arguments1_.execute(frameValue);
            // All three arguments are evaluated before the state test, so each runs once even when
            // the call goes on to specialization.
            Object args__ = arguments2_.execute(frameValue);
            // A non-array third value skips the fast path even when set is active, and the slow
            // path then rejects it.
            if ((state & 0b1) != 0 /* is-active set(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */ && (args__ instanceof Object[])) {
                Object[] args___ = (Object[]) args__;
                // Both caches must be visible before they are used; otherwise the call specializes
                // again.
                if (toWebAssemblyValueNode != null && tableSetLib != null) {
                    return set(tableObject__, index__, args___, this.toWebAssemblyValueNode, this.tableSetLib, INLINED_ERROR_BRANCH);
                }
            }
            // Leaves compiled code and invalidates it because the slow path below writes new child
            // nodes and state bits.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(tableObject__, index__, args__);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object tableObject, Object index, Object args) {
            int state = state_;
            // Example: with an Object[] as third value, the converter and library are created, bit
            // 0 is set and set runs; with any other value nothing is cached and the exception
            // below is thrown.
            if ((args instanceof Object[])) {
                Object[] args__ = (Object[]) args;
                ToWebAssemblyValueNode toWebAssemblyValueNode1 = this.insert((ToWebAssemblyValueNodeGen.create()));
                Objects.requireNonNull(toWebAssemblyValueNode1, "Specialization 'set(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile)' cache 'toWebAssemblyValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Publishes the converter only after it is fully built.
                VarHandle.storeStoreFence();
                this.toWebAssemblyValueNode = toWebAssemblyValueNode1;
                InteropLibrary tableSetLib1 = this.insert((WebAssemblyTablePrototypeBuiltinsFactory.INTEROP_LIBRARY.createDispatched(5)));
                Objects.requireNonNull(tableSetLib1, "Specialization 'set(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile)' cache 'tableSetLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.tableSetLib = tableSetLib1;
                // Set only after both caches are stored, matching the fast path's null checks.
                this.state_ = state = state | 0b1 /* add-active set(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */;
                return set(tableObject, index, args__, toWebAssemblyValueNode1, tableSetLib1, INLINED_ERROR_BRANCH);
            }
            // No bit records a rejected call, so each later non-array call reaches here and throws
            // again.
            throw new UnsupportedSpecializationException(this, new Node[] {arguments0_, arguments1_, arguments2_}, tableObject, index, args);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            // Only bit 0 decides the cost; the profile bit is ignored.
            if ((state & 0b1) == 0 /* is-not-active set(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state = state_;
            Object[] specialization = new Object[3];
            specialization[0] = "set";
            // Cached values are reported only when set is active and both caches are present.
            if ((state & 0b1) != 0 /* is-active set(Object, Object, Object[], ToWebAssemblyValueNode, InteropLibrary, InlinedBranchProfile) */ && toWebAssemblyValueNode != null && tableSetLib != null) {
                specialization[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] {toWebAssemblyValueNode, tableSetLib, INLINED_ERROR_BRANCH}));
                specialization[2] = cached;
            } else {
                specialization[1] = (byte) 0;
            }
            return Introspection.Provider.create(0, specialization);
        }

        @NeverDefault
        public static WebAssemblyTablePrototypeBuiltins.WebAssemblyTableSetNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new WebAssemblyTableSetNodeGen(context, builtin, arguments);
        }

        /**
         * Error-branch profile passed to set, stored in bit 1 of this node's state_ through
         * subUpdater(1, 1).
         */
        private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

    }

}
