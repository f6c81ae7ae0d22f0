/*
 * Routes a set-function-name request on (object, name, prefix) to one of five static handlers on
 * SetFunctionNameNode. The choice depends on three things: whether the object is a
 * JSFunctionObject, whether the name is a TruffleString or a Symbol, and whether the prefix is
 * null or empty. Each handler reached so far is recorded as a bit in the state field. The execute
 * method tries only the recorded handlers. When none of them fits, it drops to the interpreter and
 * calls executeAndSpecialize, which sets the bit for the matching case and runs that case. getCost
 * and getIntrospectionData report the same bits, and instances are obtained only through create.
 */
package com.oracle.truffle.js.nodes.function;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.runtime.Strings;
import com.oracle.truffle.js.runtime.Symbol;
import com.oracle.truffle.js.runtime.builtins.JSFunctionObject;

@GeneratedBy(SetFunctionNameNode.class)
public final class SetFunctionNameNodeGen extends SetFunctionNameNode implements Introspection.Provider {

    /**
     * Bit meanings: 0b1 is a string name with no prefix, 0b10 a symbol name with no prefix, 0b100
     * a string name with a prefix, 0b1000 a symbol name with a prefix, and 0b10000 is
     * doUnsupported. Bits are only ever added here, never cleared. Because the field is
     * compilation-final, every write is preceded by transferToInterpreterAndInvalidate in execute.
     */
    @CompilationFinal private int state;

    private SetFunctionNameNodeGen() {
    }

    /**
     * Returns false when the arguments fit one of the four function cases whose bit is still
     * unset, so doUnsupported never takes an input a specific handler should claim. Cases whose
     * bit is set are skipped, because execute would already have taken them. Example: with state
     * 0b10000, a function with a string name and null prefix fails the first check, so this
     * returns false and execute specializes, adding 0b1.
     */
    private boolean fallbackGuard(int state, Object objectArg, Object nameArg, TruffleString prefixArg) {
        if (objectArg instanceof JSFunctionObject) {
            if ((state & 0b1) == 0  /* is-not State_0_Spec0 */) {
                if (nameArg instanceof TruffleString) {
                    // A prefix counts as absent when it is null or empty. The with-prefix checks
                    // below are the exact complement, so each function and name pair falls into
                    // exactly one prefix group.
                    if ((prefixArg == null || Strings.isEmpty(prefixArg))) {
                        return false;
                    }
                }
            }
            if ((state & 0b10) == 0  /* is-not State_0_Spec1 */) {
                if (nameArg instanceof Symbol) {
                    if ((prefixArg == null || Strings.isEmpty(prefixArg))) {
                        return false;
                    }
                }
            }
            if ((state & 0b100) == 0  /* is-not State_0_Spec2 */) {
                if (nameArg instanceof TruffleString) {
                    if ((prefixArg != null && !Strings.isEmpty(prefixArg))) {
                        return false;
                    }
                }
            }
            if ((state & 0b1000) == 0  /* is-not State_0_Spec3 */) {
                if (nameArg instanceof Symbol) {
                    if ((prefixArg != null && !Strings.isEmpty(prefixArg))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void execute(Object objectArg, Object nameArg, TruffleString prefixArg) {
        // Reading the field once means every check in this call sees the same bits.
        int state = this.state;
        if (state != 0 /* is-state_0 doJSFunctionNoPrefix(JSFunctionObject, TruffleString, TruffleString) || doJSFunctionNoPrefix(JSFunctionObject, Symbol, TruffleString) || doJSFunctionWithPrefix(JSFunctionObject, TruffleString, TruffleString) || doJSFunctionWithPrefix(JSFunctionObject, Symbol, TruffleString) || doUnsupported(Object, Object, TruffleString) */) {
            // The mask 0b1111 covers the four function cases, so the object is type-checked and
            // cast once for all of them.
            if ((state & 0b1111) != 0 /* is-active_0 doJSFunctionNoPrefix(JSFunctionObject, TruffleString, TruffleString) || doJSFunctionNoPrefix(JSFunctionObject, Symbol, TruffleString) || doJSFunctionWithPrefix(JSFunctionObject, TruffleString, TruffleString) || doJSFunctionWithPrefix(JSFunctionObject, Symbol, TruffleString) */ && objectArg instanceof JSFunctionObject) {
                JSFunctionObject objectArg_ = (JSFunctionObject) objectArg;
                if ((state & 0b1) != 0 /* is-state_0 doJSFunctionNoPrefix(JSFunctionObject, TruffleString, TruffleString) */ && nameArg instanceof TruffleString) {
                    TruffleString nameArg_ = (TruffleString) nameArg;
                    // The bit only shows that this case was seen before, so the prefix condition
                    // must still be tested on each call.
                    if ((prefixArg == null || Strings.isEmpty(prefixArg))) {
                        SetFunctionNameNode.doJSFunctionNoPrefix(objectArg_, nameArg_, prefixArg);
                        return;
                    }
                }
                if ((state & 0b10) != 0 /* is-state_0 doJSFunctionNoPrefix(JSFunctionObject, Symbol, TruffleString) */ && nameArg instanceof Symbol) {
                    Symbol nameArg_ = (Symbol) nameArg;
                    if ((prefixArg == null || Strings.isEmpty(prefixArg))) {
                        SetFunctionNameNode.doJSFunctionNoPrefix(objectArg_, nameArg_, prefixArg);
                        return;
                    }
                }
                if ((state & 0b100) != 0 /* is-state_0 doJSFunctionWithPrefix(JSFunctionObject, TruffleString, TruffleString) */ && nameArg instanceof TruffleString) {
                    TruffleString nameArg_ = (TruffleString) nameArg;
                    if ((prefixArg != null && !Strings.isEmpty(prefixArg))) {
                        SetFunctionNameNode.doJSFunctionWithPrefix(objectArg_, nameArg_, prefixArg);
                        return;
                    }
                }
                if ((state & 0b1000) != 0 /* is-state_0 doJSFunctionWithPrefix(JSFunctionObject, Symbol, TruffleString) */ && nameArg instanceof Symbol) {
                    Symbol nameArg_ = (Symbol) nameArg;
                    if ((prefixArg != null && !Strings.isEmpty(prefixArg))) {
                        SetFunctionNameNode.doJSFunctionWithPrefix(objectArg_, nameArg_, prefixArg);
                        return;
                    }
                }
            }
            // doUnsupported runs only after fallbackGuard confirms that no unrecorded specific
            // case matches these arguments.
            if ((state & 0b10000) != 0 /* is-state_0 doUnsupported(Object, Object, TruffleString) */) {
                if (fallbackGuard(state, objectArg, nameArg, prefixArg)) {
                    SetFunctionNameNode.doUnsupported(objectArg, nameArg, prefixArg);
                    return;
                }
            }
        }
        // Reached when state is 0 or no recorded case fits. Compiled code is invalidated because
        // the state is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(objectArg, nameArg, prefixArg);
    }

    /**
     * Tests the cases in the same order as execute: string without prefix, symbol without prefix,
     * string with prefix, then symbol with prefix. The name types and prefix conditions are
     * disjoint, so at most one of the four matches. The first match records its bit and runs its
     * handler.
     */
    private void executeAndSpecialize(Object objectArg, Object nameArg, TruffleString prefixArg) {
        int state = this.state;
        if (objectArg instanceof JSFunctionObject) {
            JSFunctionObject objectArg_ = (JSFunctionObject) objectArg;
            if (nameArg instanceof TruffleString) {
                TruffleString nameArg_ = (TruffleString) nameArg;
                if ((prefixArg == null || Strings.isEmpty(prefixArg))) {
                    // The field is updated before the handler runs, so any later execute call
                    // takes the fast path for this case.
                    this.state = state = state | 0b1 /* add-state_0 doJSFunctionNoPrefix(JSFunctionObject, TruffleString, TruffleString) */;
                    SetFunctionNameNode.doJSFunctionNoPrefix(objectArg_, nameArg_, prefixArg);
                    return;
                }
            }
            if (nameArg instanceof Symbol) {
                Symbol nameArg_ = (Symbol) nameArg;
                if ((prefixArg == null || Strings.isEmpty(prefixArg))) {
                    this.state = state = state | 0b10 /* add-state_0 doJSFunctionNoPrefix(JSFunctionObject, Symbol, TruffleString) */;
                    SetFunctionNameNode.doJSFunctionNoPrefix(objectArg_, nameArg_, prefixArg);
                    return;
                }
            }
            if (nameArg instanceof TruffleString) {
                TruffleString nameArg_ = (TruffleString) nameArg;
                if ((prefixArg != null && !Strings.isEmpty(prefixArg))) {
                    this.state = state = state | 0b100 /* add-state_0 doJSFunctionWithPrefix(JSFunctionObject, TruffleString, TruffleString) */;
                    SetFunctionNameNode.doJSFunctionWithPrefix(objectArg_, nameArg_, prefixArg);
                    return;
                }
            }
            if (nameArg instanceof Symbol) {
                Symbol nameArg_ = (Symbol) nameArg;
                if ((prefixArg != null && !Strings.isEmpty(prefixArg))) {
                    this.state = state = state | 0b1000 /* add-state_0 doJSFunctionWithPrefix(JSFunctionObject, Symbol, TruffleString) */;
                    SetFunctionNameNode.doJSFunctionWithPrefix(objectArg_, nameArg_, prefixArg);
                    return;
                }
            }
        }
        // Reached for a non-function object, or for a name that is neither string nor symbol.
        // Example: a plain object adds 0b10000. A later function with a symbol name and prefix
        // then fails fallbackGuard and adds 0b1000, giving 0b11000.
        this.state = state = state | 0b10000 /* add-state_0 doUnsupported(Object, Object, TruffleString) */;
        SetFunctionNameNode.doUnsupported(objectArg, nameArg, prefixArg);
        return;
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Subtracting one and masking clears the lowest set bit, so the result is zero only
            // when exactly one bit is set. For example, 0b100 & 0b011 is 0, which is monomorphic,
            // while 0b101 & 0b100 is 0b100, which is polymorphic.
            if ((state & (state - 1)) == 0  /* is-single-state */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // The array holds a leading 0, then one entry per handler in bit order. Each entry gives
        // the handler name, 1 if its bit is set or 0 otherwise, and null. The two pairs that share
        // a name are told apart only by position.
        return Introspection.Provider.create(new Object[]{
            0,
            new Object[]{
                "doJSFunctionNoPrefix",
                (((state & 0b1) != 0 /* is-active_0 doJSFunctionNoPrefix(JSFunctionObject, TruffleString, TruffleString) */)) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0),
                null,
            },
            new Object[]{
                "doJSFunctionNoPrefix",
                (((state & 0b10) != 0 /* is-active_0 doJSFunctionNoPrefix(JSFunctionObject, Symbol, TruffleString) */)) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0),
                null,
            },
            new Object[]{
                "doJSFunctionWithPrefix",
                (((state & 0b100) != 0 /* is-active_0 doJSFunctionWithPrefix(JSFunctionObject, TruffleString, TruffleString) */)) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0),
                null,
            },
            new Object[]{
                "doJSFunctionWithPrefix",
                (((state & 0b1000) != 0 /* is-active_0 doJSFunctionWithPrefix(JSFunctionObject, Symbol, TruffleString) */)) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0),
                null,
            },
            new Object[]{
                "doUnsupported",
                (((state & 0b10000) != 0 /* is-active_0 doUnsupported(Object, Object, TruffleString) */)) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0),
                null,
            },
        });
    }

    @NeverDefault
    public static SetFunctionNameNode create() {
        // The constructor is private, so this is the only way to obtain an instance, and it starts
        // with state 0 (uninitialized).
        return new SetFunctionNameNodeGen();
    }

}
