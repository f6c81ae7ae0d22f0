/*
 * Implements three CallSite prototype builtins that each evaluate one receiver argument. A
 * receiver that is a JSObject goes to getBoolean, get or getNumber; any other value goes to
 * incompatibleReceiver. Each node keeps an int bitfield recording which of these two cases it has
 * seen. The first call goes through executeAndSpecialize, which sets the matching bit before
 * running the case, and the later fast paths test only the bits already set. Whenever a receiver
 * matches no active case, compiled code is invalidated and the node specializes again, so the
 * bitfield only ever gains bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSObject;

/**
 * Holds one node class per builtin; the three share the same dispatch logic and differ in the case
 * method they call and in their typed execute variant.
 */
@GeneratedBy(CallSitePrototypeBuiltins.class)
public final class CallSitePrototypeBuiltinsFactory {

    /**
     * Node whose JSObject case yields a boolean, so it adds an executeBoolean path that avoids
     * boxing while only that case is active.
     */
    @GeneratedBy(CallSitePrototypeBuiltins.CallSiteGetBooleanNode.class)
    @SuppressWarnings("unused")
    static final class CallSiteGetBooleanNodeGen extends CallSitePrototypeBuiltins.CallSiteGetBooleanNode implements Introspection.Provider {

        /**
         * Node that computes the receiver; it is evaluated once per execution before any case is
         * chosen.
         */
        @Child private JavaScriptNode argument;
        /**
         * Bit 0b1 means the JSObject case is active and bit 0b10 means the incompatibleReceiver
         * case is active; 0 means no call has happened yet. It is compilation-final, so every
         * write happens after an invalidation.
         */
        @CompilationFinal private int state;

        private CallSiteGetBooleanNodeGen(JSContext context, JSBuiltin builtin, CallSitePrototypeBuiltins.CallSitePrototype _this, JavaScriptNode[] arguments) {
            super(context, builtin, _this);
            // Only the first argument is used; a null or empty array leaves the child null.
            this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns a fresh one-element array, so callers cannot replace the child through it.
            return new JavaScriptNode[] {argument};
        }

        /**
         * Keeps the incompatibleReceiver case from taking a JSObject while the JSObject case is
         * inactive, which forces such a receiver into specialization. Once bit 0b1 is set, a
         * JSObject has already matched the first branch in execute, so the guard returns true.
         */
        private boolean fallbackGuard(int state, Object receiver) {
            if ((state & 0b1) == 0 /* is-not getBoolean(JSObject) */) {
                if (receiver instanceof JSObject) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = this.state;
            Object receiverValue_ = this.argument.execute(frameValue);
            // With state 0 both checks are skipped and control falls straight to specialization.
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 getBoolean(JSObject) */ && receiverValue_ instanceof JSObject) {
                    JSObject receiverValue__ = (JSObject) receiverValue_;
                    return getBoolean(receiverValue__);
                }
                // Example: with state 0b10 and a JSObject receiver, fallbackGuard returns false,
                // so the node respecializes to 0b11 rather than reporting an incompatible
                // receiver.
                if ((state & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */ && fallbackGuard(state, receiverValue_)) {
                    return incompatibleReceiver(receiverValue_);
                }
            }
            // Drops compiled code before executeAndSpecialize writes the compilation-final state.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_);
        }

        @Override
        public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
            int state = this.state;
            // Once the incompatibleReceiver case is active, the result may not be a boolean. The
            // generic path is used, and expectBoolean throws UnexpectedResultException for a
            // non-boolean value.
            if ((state & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */) {
                return JSTypesGen.expectBoolean(execute(frameValue));
            }
            Object receiverValue_ = this.argument.execute(frameValue);
            // Boxing is avoided only when the JSObject case is active and the receiver matches it.
            if ((state & 0b1) != 0 /* is-state_0 getBoolean(JSObject) */ && receiverValue_ instanceof JSObject) {
                JSObject receiverValue__ = (JSObject) receiverValue_;
                return getBoolean(receiverValue__);
            }
            // Any other receiver, including the first call at state 0, specializes here and must
            // still produce a boolean or throw.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectBoolean(executeAndSpecialize(receiverValue_));
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            int state = this.state;
            try {
                // The typed path is chosen only when the JSObject case alone is active (state
                // 0b01). At state 0 or once 0b10 is set, the generic execute runs.
                if ((state & 0b10) == 0 /* no-fallback-seen */ && state != 0 /* is-active */) {
                    executeBoolean(frameValue);
                    return;
                } else {
                    execute(frameValue);
                    return;
                }
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
            }
        }

        /**
         * Picks the case by the receiver's runtime type, sets its bit in the field, and runs it.
         * Bits are only ORed in, never cleared.
         */
        private Object executeAndSpecialize(Object receiverValue) {
            int state = this.state;
            if (receiverValue instanceof JSObject) {
                JSObject receiverValue_ = (JSObject) receiverValue;
                this.state = state = state | 0b1 /* add-state_0 getBoolean(JSObject) */;
                return getBoolean(receiverValue_);
            }
            // Every non-JSObject value reaches here, including null and primitives.
            this.state = state = state | 0b10 /* add-state_0 incompatibleReceiver(Object) */;
            return incompatibleReceiver(receiverValue);
        }

        /**
         * Reports node cost from the number of set bits.
         */
        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0 /* is-uninitialized */) {
                return NodeCost.UNINITIALIZED;
            } else if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }

        /**
         * Lists each case by name with byte 1 if its bit is set and 0 otherwise; both cases report
         * null as their extra entry.
         */
        @Override
        public Introspection getIntrospectionData() {
            int state = this.state;
            return Introspection.Provider.create(new Object[] {0/* introspection-signature */, new Object[] {"getBoolean", (state & 0b1) == 0 ? (byte) 0 : (byte) 1, null}, new Object[] {"incompatibleReceiver", (state & 0b10) == 0 ? (byte) 0 : (byte) 1, null}});
        }

        /**
         * Entry point used to build this node; it never returns null.
         */
        @NeverDefault
        public static CallSitePrototypeBuiltins.CallSiteGetBooleanNode create(JSContext context, JSBuiltin builtin, CallSitePrototypeBuiltins.CallSitePrototype _this, JavaScriptNode[] arguments) {
            return new CallSiteGetBooleanNodeGen(context, builtin, _this, arguments);
        }

    }

    /**
     * Same dispatch as the boolean node, but the JSObject case calls get and there is no typed
     * execute variant, since the result type is generic.
     */
    @GeneratedBy(CallSitePrototypeBuiltins.CallSiteGetNode.class)
    @SuppressWarnings("unused")
    static final class CallSiteGetNodeGen extends CallSitePrototypeBuiltins.CallSiteGetNode implements Introspection.Provider {

        @Child private JavaScriptNode argument;
        @CompilationFinal private int state;

        private CallSiteGetNodeGen(JSContext context, JSBuiltin builtin, CallSitePrototypeBuiltins.CallSitePrototype _this, JavaScriptNode[] arguments) {
            super(context, builtin, _this);
            this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument};
        }

        /**
         * Works as in the boolean node: a JSObject is refused while bit 0b1 is clear, forcing
         * get(JSObject) to be specialized first.
         */
        private boolean fallbackGuard(int state, Object receiver) {
            if ((state & 0b1) == 0 /* is-not get(JSObject) */) {
                if (receiver instanceof JSObject) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = this.state;
            Object receiverValue_ = this.argument.execute(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 get(JSObject) */ && receiverValue_ instanceof JSObject) {
                    JSObject receiverValue__ = (JSObject) receiverValue_;
                    return get(receiverValue__);
                }
                if ((state & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */ && fallbackGuard(state, receiverValue_)) {
                    return incompatibleReceiver(receiverValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_);
        }

        /**
         * Runs the generic path and discards the result, because no typed variant exists to try
         * first.
         */
        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        /**
         * Sets bit 0b1 for a JSObject receiver and 0b10 for anything else, then runs that case.
         */
        private Object executeAndSpecialize(Object receiverValue) {
            int state = this.state;
            if (receiverValue instanceof JSObject) {
                JSObject receiverValue_ = (JSObject) receiverValue;
                this.state = state = state | 0b1 /* add-state_0 get(JSObject) */;
                return get(receiverValue_);
            }
            this.state = state = state | 0b10 /* add-state_0 incompatibleReceiver(Object) */;
            return incompatibleReceiver(receiverValue);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0 /* is-uninitialized */) {
                return NodeCost.UNINITIALIZED;
            } else if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state = this.state;
            return Introspection.Provider.create(new Object[] {0/* introspection-signature */, new Object[] {"get", (state & 0b1) == 0 ? (byte) 0 : (byte) 1, null}, new Object[] {"incompatibleReceiver", (state & 0b10) == 0 ? (byte) 0 : (byte) 1, null}});
        }

        /**
         * Entry point used to build this node; it never returns null.
         */
        @NeverDefault
        public static CallSitePrototypeBuiltins.CallSiteGetNode create(JSContext context, JSBuiltin builtin, CallSitePrototypeBuiltins.CallSitePrototype _this, JavaScriptNode[] arguments) {
            return new CallSiteGetNodeGen(context, builtin, _this, arguments);
        }

    }

    /**
     * Same dispatch, but the JSObject case yields a number and an executeInt path returns it
     * unboxed while only that case is active.
     */
    @GeneratedBy(CallSitePrototypeBuiltins.CallSiteGetNumberNode.class)
    @SuppressWarnings("unused")
    static final class CallSiteGetNumberNodeGen extends CallSitePrototypeBuiltins.CallSiteGetNumberNode implements Introspection.Provider {

        @Child private JavaScriptNode argument;
        @CompilationFinal private int state;

        private CallSiteGetNumberNodeGen(JSContext context, JSBuiltin builtin, CallSitePrototypeBuiltins.CallSitePrototype _this, JavaScriptNode[] arguments) {
            super(context, builtin, _this);
            this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument};
        }

        private boolean fallbackGuard(int state, Object receiver) {
            if ((state & 0b1) == 0 /* is-not getNumber(JSObject) */) {
                if (receiver instanceof JSObject) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state = this.state;
            Object receiverValue_ = this.argument.execute(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 getNumber(JSObject) */ && receiverValue_ instanceof JSObject) {
                    JSObject receiverValue__ = (JSObject) receiverValue_;
                    return getNumber(receiverValue__);
                }
                if ((state & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */ && fallbackGuard(state, receiverValue_)) {
                    return incompatibleReceiver(receiverValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_);
        }

        /**
         * Typed path for callers expecting an int; a result that is not an integer surfaces as
         * UnexpectedResultException from expectInteger.
         */
        @Override
        public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
            int state = this.state;
            // With the incompatibleReceiver case active, the int result is not guaranteed, so the
            // generic path is used and its result checked.
            if ((state & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */) {
                return JSTypesGen.expectInteger(execute(frameValue));
            }
            Object receiverValue_ = this.argument.execute(frameValue);
            // getNumber's result is returned directly as an int here, skipping the boxed path.
            if ((state & 0b1) != 0 /* is-state_0 getNumber(JSObject) */ && receiverValue_ instanceof JSObject) {
                JSObject receiverValue__ = (JSObject) receiverValue_;
                return getNumber(receiverValue__);
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectInteger(executeAndSpecialize(receiverValue_));
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            int state = this.state;
            try {
                // executeInt is tried only when the JSObject case alone is active; otherwise the
                // generic path runs.
                if ((state & 0b10) == 0 /* no-fallback-seen */ && state != 0 /* is-active */) {
                    executeInt(frameValue);
                    return;
                } else {
                    execute(frameValue);
                    return;
                }
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
            }
        }

        /**
         * Sets bit 0b1 for a JSObject receiver and 0b10 otherwise, then runs that case.
         */
        private Object executeAndSpecialize(Object receiverValue) {
            int state = this.state;
            if (receiverValue instanceof JSObject) {
                JSObject receiverValue_ = (JSObject) receiverValue;
                this.state = state = state | 0b1 /* add-state_0 getNumber(JSObject) */;
                return getNumber(receiverValue_);
            }
            this.state = state = state | 0b10 /* add-state_0 incompatibleReceiver(Object) */;
            return incompatibleReceiver(receiverValue);
        }

        @Override
        public NodeCost getCost() {
            int state = this.state;
            if (state == 0 /* is-uninitialized */) {
                return NodeCost.UNINITIALIZED;
            } else if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state = this.state;
            // Lists getNumber and incompatibleReceiver with 1 for an active case and 0 otherwise.
            return Introspection.Provider.create(new Object[] {0/* introspection-signature */, new Object[] {"getNumber", (state & 0b1) == 0 ? (byte) 0 : (byte) 1, null}, new Object[] {"incompatibleReceiver", (state & 0b10) == 0 ? (byte) 0 : (byte) 1, null}});
        }

        /**
         * Entry point used to build this node; it never returns null.
         */
        @NeverDefault
        public static CallSitePrototypeBuiltins.CallSiteGetNumberNode create(JSContext context, JSBuiltin builtin, CallSitePrototypeBuiltins.CallSitePrototype _this, JavaScriptNode[] arguments) {
            return new CallSiteGetNumberNodeGen(context, builtin, _this, arguments);
        }

    }

}
