/*
 * Builds three AST nodes, each of which evaluates one argument node and hands the value to one of
 * three inherited handlers: one for a Symbol, one for a JSSymbolObject, and one for any other
 * value. Each node records the handlers it has used as bits in a private state int. The execute
 * path tries only the handlers already marked in that state. Any miss drops to the interpreter,
 * where executeAndSpecialize marks the matching bit and calls the handler. getCost and
 * getIntrospectionData report the same bits, so all four methods share that one field as their
 * record of what the node has seen.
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
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.builtins.SymbolPrototypeBuiltins.SymbolGetDescriptionNode;
import com.oracle.truffle.js.builtins.SymbolPrototypeBuiltins.SymbolToStringNode;
import com.oracle.truffle.js.builtins.SymbolPrototypeBuiltins.SymbolValueOfNode;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.Symbol;
import com.oracle.truffle.js.runtime.builtins.JSSymbolObject;

/**
 * Holds one node class per builtin; each nested class is built only through its static create
 * method, because the constructors are private.
 */
@GeneratedBy(SymbolPrototypeBuiltins.class)
public final class SymbolPrototypeBuiltinsFactory {

    /**
     * Dispatch node for the description handlers; its execute result is Object, since the three
     * handlers are reached through one untyped path.
     */
    @GeneratedBy(SymbolPrototypeBuiltins.SymbolGetDescriptionNode.class)
    public static final class SymbolGetDescriptionNodeGen extends SymbolGetDescriptionNode implements Introspection.Provider {

        /**
         * Bit set of handlers used so far: 0b0001 Symbol, 0b0010 JSSymbolObject, 0b0100 other;
         * bits are only ever added, never cleared, and compiled code treats the value as constant
         * until it is invalidated.
         */
        @CompilationFinal private int state;
        /**
         * Produces the value that is dispatched on; it is the only child, so getArguments returns
         * a one-element array around it.
         */
        @Child private JavaScriptNode argument0;

        private SymbolGetDescriptionNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
            super(context, builtin);
            // Only the first entry of argumentNodes is used; the field is left null when the array
            // is null or empty.
            this.argument0 = argumentNodes == null || 0 >= argumentNodes.length ? null : (JavaScriptNode) argumentNodes[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns a new array on each call, so callers cannot replace the child through it.
            return new JavaScriptNode[] {argument0};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // State is read once before the argument is evaluated, so every check below in this
            // call tests the same snapshot.
            int stateValue = state;
            Object argument0Value = argument0.execute(frameValue);
            // A zero state means no handler has run yet, so the first call always goes straight to
            // executeAndSpecialize.
            if (stateValue != 0) {
                // Checks are ordered Symbol, then JSSymbolObject, then the fallback; a value only
                // takes a branch whose bit is already set.
                if ((stateValue & (0b1111)) != 0 /* is-active notSymbol(Object) || !fallbackGuard_(...) */) {
                    if ((stateValue & (0b0001)) != 0 /* is-active symbol(Symbol) */ && argument0Value instanceof Symbol) {
                        Symbol argument0Value_ = (Symbol) argument0Value;
                        return symbol(argument0Value_);
                    }
                    if ((stateValue & (0b0010)) != 0 /* is-active symbolObject(JSSymbolObject) */ && argument0Value instanceof JSSymbolObject) {
                        JSSymbolObject argument0Value_ = (JSSymbolObject) argument0Value;
                        return symbolObject(argument0Value_);
                    }
                    // The fallback runs only if fallbackGuard_ agrees. Example: with state 0b0100
                    // and a Symbol argument, the guard returns false, so the Symbol is not sent to
                    // notSymbol but falls through to specialization below.
                    if ((stateValue & (0b0100)) != 0 /* is-active notSymbol(Object) */ && fallbackGuard_(stateValue, argument0Value)) {
                        return notSymbol(argument0Value);
                    }
                }
            }
            // A miss means the state must grow; invalidating drops compiled code that assumed the
            // old constant state, so the new bit can take effect.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // The result is computed and discarded; handler side effects, such as exceptions,
            // still happen.
            execute(frameValue);
        }

        /**
         * Slow path: picks the handler by the runtime type of the value, sets its bit, and calls
         * it. Example: state 0b0100 plus a Symbol gives 0b0101, so the next Symbol call hits the
         * fast path.
         */
        private Object executeAndSpecialize(Object argument0Value) {
            int stateValue = state;
            if (argument0Value instanceof Symbol) {
                Symbol argument0Value_ = (Symbol) argument0Value;
                // The bit is written before the handler runs, so it stays set even if the handler
                // throws.
                state = stateValue = stateValue | 0b0001 /* add-active symbol(Symbol) */;
                return symbol(argument0Value_);
            }
            if (argument0Value instanceof JSSymbolObject) {
                JSSymbolObject argument0Value_ = (JSSymbolObject) argument0Value;
                state = stateValue = stateValue | 0b0010 /* add-active symbolObject(JSSymbolObject) */;
                return symbolObject(argument0Value_);
            }
            {
                // Reached for any value that is neither a Symbol nor a JSSymbolObject, null
                // included, since instanceof is false for null.
                state = stateValue = stateValue | 0b0100 /* add-active notSymbol(Object) */;
                return notSymbol(argument0Value);
            }
        }

        /**
         * Returns false when the value is a Symbol or JSSymbolObject whose own bit is not set yet,
         * so such values always reach executeAndSpecialize and get their dedicated handler rather
         * than the fallback.
         */
        private boolean fallbackGuard_(int stateValue, Object argument0Value) {
            if ((stateValue & 0b0001) == 0 && argument0Value instanceof Symbol) {
                return false;
            }
            if ((stateValue & 0b0010) == 0 && argument0Value instanceof JSSymbolObject) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            // Cost comes only from how many state bits are set.
            int stateValue = state;
            if (stateValue == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // x & (x - 1) clears the lowest set bit, so it is zero only when exactly one bit
                // is set: 0b0100 & 0b0011 is 0, giving MONOMORPHIC, while 0b0101 & 0b0100 is
                // 0b0100, giving POLYMORPHIC.
                if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            // One entry per handler in bit order, each giving its name, (byte) 1 if its bit is set
            // and 0 if not, and null.
            return Introspection.Provider.create(new Object[] {0,
                new Object[] {"symbol", (state & 0b0001) != 0 ? (byte) 1 : 0, null},
                new Object[] {"symbolObject", (state & 0b0010) != 0 ? (byte) 1 : 0, null},
                new Object[] {"notSymbol", (state & 0b0100) != 0 ? (byte) 1 : 0, null}});
        }

        /**
         * Only way to build the node; it always returns a new instance, never null.
         */
        @NeverDefault
        public static SymbolGetDescriptionNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
            return new SymbolGetDescriptionNodeGen(context, builtin, argumentNodes);
        }

    }

    /**
     * Same dispatch for the toString handlers; executeAndSpecialize returns TruffleString here, so
     * all three handlers give a TruffleString.
     */
    @GeneratedBy(SymbolPrototypeBuiltins.SymbolToStringNode.class)
    public static final class SymbolToStringNodeGen extends SymbolToStringNode implements Introspection.Provider {

        /**
         * Same bit layout as the description node: 0b0001 symbolToString, 0b0010
         * symbolObjectToString, 0b0100 notSymbol.
         */
        @CompilationFinal private int state;
        @Child private JavaScriptNode argument0;

        private SymbolToStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
            super(context, builtin);
            // Takes only the first argument node and leaves the field null when none is given.
            this.argument0 = argumentNodes == null || 0 >= argumentNodes.length ? null : (JavaScriptNode) argumentNodes[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument0};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int stateValue = state;
            Object argument0Value = argument0.execute(frameValue);
            if (stateValue != 0) {
                // Same fast path as the description node, in the same order: primitive Symbol
                // first, then wrapper object, then the guarded fallback.
                if ((stateValue & (0b1111)) != 0 /* is-active notSymbol(Object) || !fallbackGuard_(...) */) {
                    if ((stateValue & (0b0001)) != 0 /* is-active symbolToString(Symbol) */ && argument0Value instanceof Symbol) {
                        Symbol argument0Value_ = (Symbol) argument0Value;
                        return symbolToString(argument0Value_);
                    }
                    if ((stateValue & (0b0010)) != 0 /* is-active symbolObjectToString(JSSymbolObject) */ && argument0Value instanceof JSSymbolObject) {
                        JSSymbolObject argument0Value_ = (JSSymbolObject) argument0Value;
                        return symbolObjectToString(argument0Value_);
                    }
                    // The guard keeps symbols seen after only the fallback from being routed to
                    // notSymbol.
                    if ((stateValue & (0b0100)) != 0 /* is-active notSymbol(Object) */ && fallbackGuard_(stateValue, argument0Value)) {
                        return notSymbol(argument0Value);
                    }
                }
            }
            // Invalidate before changing the compilation-final state.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Adds at most one bit per call, so the state can change at most three times.
         */
        private TruffleString executeAndSpecialize(Object argument0Value) {
            int stateValue = state;
            if (argument0Value instanceof Symbol) {
                Symbol argument0Value_ = (Symbol) argument0Value;
                state = stateValue = stateValue | 0b0001 /* add-active symbolToString(Symbol) */;
                return symbolToString(argument0Value_);
            }
            if (argument0Value instanceof JSSymbolObject) {
                JSSymbolObject argument0Value_ = (JSSymbolObject) argument0Value;
                state = stateValue = stateValue | 0b0010 /* add-active symbolObjectToString(JSSymbolObject) */;
                return symbolObjectToString(argument0Value_);
            }
            {
                // Default branch for every value that is not a Symbol or JSSymbolObject.
                state = stateValue = stateValue | 0b0100 /* add-active notSymbol(Object) */;
                return notSymbol(argument0Value);
            }
        }

        /**
         * Same rule as in the description node: an unseen Symbol or JSSymbolObject makes the
         * fallback refuse the value.
         */
        private boolean fallbackGuard_(int stateValue, Object argument0Value) {
            if ((stateValue & 0b0001) == 0 && argument0Value instanceof Symbol) {
                return false;
            }
            if ((stateValue & 0b0010) == 0 && argument0Value instanceof JSSymbolObject) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int stateValue = state;
            if (stateValue == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // A single set bit means one handler in use.
                if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            // Names here follow the toString handler names, in bit order.
            return Introspection.Provider.create(new Object[] {0,
                new Object[] {"symbolToString", (state & 0b0001) != 0 ? (byte) 1 : 0, null},
                new Object[] {"symbolObjectToString", (state & 0b0010) != 0 ? (byte) 1 : 0, null},
                new Object[] {"notSymbol", (state & 0b0100) != 0 ? (byte) 1 : 0, null}});
        }

        @NeverDefault
        public static SymbolToStringNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
            return new SymbolToStringNodeGen(context, builtin, argumentNodes);
        }

    }

    /**
     * Same dispatch for valueOf; executeAndSpecialize returns Symbol, so all three handlers give a
     * Symbol.
     */
    @GeneratedBy(SymbolPrototypeBuiltins.SymbolValueOfNode.class)
    public static final class SymbolValueOfNodeGen extends SymbolValueOfNode implements Introspection.Provider {

        /**
         * Bits as in the other nodes: 0b0001 symbol, 0b0010 symbolObject, 0b0100 notSymbol.
         */
        @CompilationFinal private int state;
        @Child private JavaScriptNode argument0;

        private SymbolValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
            super(context, builtin);
            this.argument0 = argumentNodes == null || 0 >= argumentNodes.length ? null : (JavaScriptNode) argumentNodes[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument0};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int stateValue = state;
            Object argument0Value = argument0.execute(frameValue);
            // With no bits set, every check below is skipped and the value goes to specialization.
            if (stateValue != 0) {
                if ((stateValue & (0b1111)) != 0 /* is-active notSymbol(Object) || !fallbackGuard_(...) */) {
                    if ((stateValue & (0b0001)) != 0 /* is-active symbol(Symbol) */ && argument0Value instanceof Symbol) {
                        Symbol argument0Value_ = (Symbol) argument0Value;
                        return symbol(argument0Value_);
                    }
                    if ((stateValue & (0b0010)) != 0 /* is-active symbolObject(JSSymbolObject) */ && argument0Value instanceof JSSymbolObject) {
                        JSSymbolObject argument0Value_ = (JSSymbolObject) argument0Value;
                        return symbolObject(argument0Value_);
                    }
                    // Example: state 0b0101 with a JSSymbolObject gives a false guard, because bit
                    // 0b0010 is unset, so the call goes to the slow path, which sets 0b0111.
                    if ((stateValue & (0b0100)) != 0 /* is-active notSymbol(Object) */ && fallbackGuard_(stateValue, argument0Value)) {
                        return notSymbol(argument0Value);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The specialized result is returned directly, so the first call of each kind gives
            // the same value as later fast-path calls.
            return executeAndSpecialize(argument0Value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * The order of type tests matches the fast path, so a value always picks the same handler
         * on either path.
         */
        private Symbol executeAndSpecialize(Object argument0Value) {
            int stateValue = state;
            if (argument0Value instanceof Symbol) {
                Symbol argument0Value_ = (Symbol) argument0Value;
                state = stateValue = stateValue | 0b0001 /* add-active symbol(Symbol) */;
                return symbol(argument0Value_);
            }
            if (argument0Value instanceof JSSymbolObject) {
                JSSymbolObject argument0Value_ = (JSSymbolObject) argument0Value;
                state = stateValue = stateValue | 0b0010 /* add-active symbolObject(JSSymbolObject) */;
                return symbolObject(argument0Value_);
            }
            {
                state = stateValue = stateValue | 0b0100 /* add-active notSymbol(Object) */;
                // The fallback bit stays set alongside any others.
                return notSymbol(argument0Value);
            }
        }

        /**
         * Returns true for any value once the bit matching its type is set, and for every other
         * value.
         */
        private boolean fallbackGuard_(int stateValue, Object argument0Value) {
            if ((stateValue & 0b0001) == 0 && argument0Value instanceof Symbol) {
                return false;
            }
            if ((stateValue & 0b0010) == 0 && argument0Value instanceof JSSymbolObject) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int stateValue = state;
            if (stateValue == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Zero state was handled above, so here at least one bit is set.
                if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            return Introspection.Provider.create(new Object[] {0,
                new Object[] {"symbol", (state & 0b0001) != 0 ? (byte) 1 : 0, null},
                new Object[] {"symbolObject", (state & 0b0010) != 0 ? (byte) 1 : 0, null},
                new Object[] {"notSymbol", (state & 0b0100) != 0 ? (byte) 1 : 0, null}});
        }

        /**
         * Factory used in place of the private constructor; it passes the context, builtin and
         * argument nodes through unchanged.
         */
        @NeverDefault
        public static SymbolValueOfNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
            return new SymbolValueOfNodeGen(context, builtin, argumentNodes);
        }

    }

}
