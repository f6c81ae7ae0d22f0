/*
 * Evaluates a single argument node and hands the result to doLocale if it is a JSLocaleObject, or
 * to doOther if JSGuards.isJSLocale says it is not a locale. An int bitmask keeps track of which
 * of the two paths have been taken, and execute checks just those. When no recorded path fits,
 * control moves to the interpreter and executeAndSpecialize enables the fitting path before
 * running it. getCost and getIntrospectionData both read that same bitmask.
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

@GeneratedBy(LocalePrototypeBuiltins.JSLocaleCalendarAccessor.class)
public final class LocalePrototypeBuiltinsFactory$JSLocaleCalendarAccessorNodeGen extends LocalePrototypeBuiltins.JSLocaleCalendarAccessor implements Introspection.Provider {

    /**
     * 0b1 means the doLocale path is enabled and 0b10 the doOther path; bits are set and never
     * cleared. Compiled code folds this field as a constant, so a change has to come after
     * invalidation.
     */
    @CompilationFinal private int state;
    @Child private JavaScriptNode argument;

    private LocalePrototypeBuiltinsFactory$JSLocaleCalendarAccessorNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // Nodes past index 0 are not used.
        this.argument = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a freshly allocated single-element array each time.
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // Evaluation happens once and before the state checks, so both dispatch paths work on one
        // value.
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
        // Taken when nothing is enabled yet or when the value fits no enabled path; the
        // invalidation comes first because executeAndSpecialize writes state.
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
        // The JSLocaleObject check runs before the non-locale guard, the same order as in execute.
        if (argument1Value instanceof JSLocaleObject) {
            JSLocaleObject argument1Value_ = (JSLocaleObject) argument1Value;
            // ORing keeps bits already set: 0b10 | 0b01 yields 0b11.
            this.state = state_ = state_ | 0b1 /* add-state_0 doLocale(JSLocaleObject) */;
            return doLocale(argument1Value_);
        }
        if (!(JSGuards.isJSLocale(argument1Value))) {
            this.state = state_ = state_ | 0b10 /* add-state_0 doOther(Object) */;
            return doOther(argument1Value);
        }
        // Only a value that isJSLocale accepts as a locale but that is not a JSLocaleObject ends
        // here.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if (state_ == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero exactly when x has one bit set: 0b10 & 0b01 = 0 is MONOMORPHIC,
            // and 0b11 & 0b10 = 0b10 is POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = state;
        // For each path the entry holds its name and a byte of 1 when its bit is on, otherwise 0.
        return Introspection.Provider.create(new Object[] { 0, new Object[] {"doLocale", (state_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null}, new Object[] {"doOther", (state_ & 0b10) != 0 ? (byte) 1 : (byte) 0, null} });
    }

    /**
     * Static entry point for building the node, as the constructor is private.
     */
    @NeverDefault public static LocalePrototypeBuiltins.JSLocaleCalendarAccessor create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new LocalePrototypeBuiltinsFactory$JSLocaleCalendarAccessorNodeGen(context, builtin, argumentNodes);
    }

}
