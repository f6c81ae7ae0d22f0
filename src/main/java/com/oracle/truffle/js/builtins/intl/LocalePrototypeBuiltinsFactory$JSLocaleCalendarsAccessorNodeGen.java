/*
 * Dispatches a single evaluated argument: a JSLocaleObject goes to doLocale, and a value that
 * JSGuards.isJSLocale rejects goes to doOther. The state field remembers which of the two branches
 * have run, so the fast path in execute tests only those. An unmatched value leads to interpreter
 * transfer, after which executeAndSpecialize records the branch and runs it. getCost and
 * getIntrospectionData derive their answers from the same state bits.
 */
package com.oracle.truffle.js.builtins.intl;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.intl.JSLocaleObject;

@GeneratedBy(LocalePrototypeBuiltins.JSLocaleCalendarsAccessor.class)
public final class LocalePrototypeBuiltinsFactory$JSLocaleCalendarsAccessorNodeGen extends LocalePrototypeBuiltins.JSLocaleCalendarsAccessor implements Introspection.Provider {

    /**
     * Bit 0b1 enables doLocale and bit 0b10 enables doOther; the field only grows. Because it is
     * compilation-final, compiled code assumes its value, so every write is preceded by
     * invalidation.
     */
    @CompilationFinal private int state;
    @Child private JavaScriptNode argument;

    private LocalePrototypeBuiltinsFactory$JSLocaleCalendarsAccessorNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // Just argumentNodes[0] is stored; the rest of the array is ignored.
        this.argument = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array is created per call.
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // Evaluated a single time up front, so specialization reuses the value instead of
        // evaluating the child again.
        Object argument1Value = argument.execute(frameValue);
        if (state_ != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-state_0 doLocale(JSLocaleObject) */ && argument1Value instanceof JSLocaleObject) {
                JSLocaleObject argument1Value_ = (JSLocaleObject) argument1Value;
                return doLocale(argument1Value_);
            }
            if ((state_ & 0b10) != 0 /* is-state_0 doOther(Object) */ && !(JSGuards.isJSLocale(argument1Value))) {
                return doOther(argument1Value);
            }
        }
        // Hit on the first call, when state is 0, and whenever the value matches no enabled
        // branch; invalidation must precede the state write.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object argument1Value) {
        int state_ = state;
        // Tested in the same order as execute, with JSLocaleObject first.
        if (argument1Value instanceof JSLocaleObject) {
            JSLocaleObject argument1Value_ = (JSLocaleObject) argument1Value;
            // Bits accumulate: after doOther (0b10), a locale value makes state 0b11.
            this.state = state_ = state_ | 0b1 /* add-state_0 doLocale(JSLocaleObject) */;
            return doLocale(argument1Value_);
        }
        if (!(JSGuards.isJSLocale(argument1Value))) {
            this.state = state_ = state_ | 0b10 /* add-state_0 doOther(Object) */;
            return doOther(argument1Value);
        }
        // Reachable only when isJSLocale calls the value a locale but it is not a JSLocaleObject.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if (state_ == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Subtracting 1 clears the lowest set bit, so the result is 0 only for a single
            // branch: 0b01 gives MONOMORPHIC and 0b11 gives POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = state;
        // Lists each branch by name with byte 1 if its state bit is set and 0 if not.
        return Introspection.Provider.create(new Object[] { 0, new Object[] {"doLocale", (state_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null}, new Object[] {"doOther", (state_ & 0b10) != 0 ? (byte) 1 : (byte) 0, null} });
    }

    /**
     * Creation goes through this method because the constructor is private.
     */
    @NeverDefault public static LocalePrototypeBuiltins.JSLocaleCalendarsAccessor create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new LocalePrototypeBuiltinsFactory$JSLocaleCalendarsAccessorNodeGen(context, builtin, argumentNodes);
    }

}
