/*
 * Implements an accessor that evaluates one argument node and calls doLocale for a JSLocaleObject
 * or doOther for a value that JSGuards.isJSLocale does not treat as a locale. A bitmask in state
 * records the cases met so far, and execute only tries those. Any other value transfers to the
 * interpreter, where executeAndSpecialize turns on the matching case and runs it. getCost and
 * getIntrospectionData report from the same bitmask.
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

@GeneratedBy(LocalePrototypeBuiltins.JSLocaleCaseFirstAccessor.class)
public final class LocalePrototypeBuiltinsFactory$JSLocaleCaseFirstAccessorNodeGen extends LocalePrototypeBuiltins.JSLocaleCaseFirstAccessor implements Introspection.Provider {

    /**
     * 0b1 records the doLocale case and 0b10 the doOther case, and bits are never removed.
     * Compiled code treats the field as fixed, so it is written only after invalidation.
     */
    @CompilationFinal private int state;
    @Child private JavaScriptNode argument;

    private LocalePrototypeBuiltinsFactory$JSLocaleCaseFirstAccessorNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // The node keeps only the first entry of argumentNodes.
        this.argument = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Each call returns a newly allocated single-element array.
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // Evaluated first and only once, so the value is shared by the fast path and
        // specialization.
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
        // Entered when state is still 0 or the value fits none of the enabled cases; state changes
        // next, so compiled code is discarded here.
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
        // The locale check precedes the non-locale guard, as it does in execute.
        if (argument1Value instanceof JSLocaleObject) {
            JSLocaleObject argument1Value_ = (JSLocaleObject) argument1Value;
            // Existing bits are kept by the OR: 0b10 becomes 0b11.
            this.state = state_ = state_ | 0b1 /* add-state_0 doLocale(JSLocaleObject) */;
            return doLocale(argument1Value_);
        }
        if (!(JSGuards.isJSLocale(argument1Value))) {
            this.state = state_ = state_ | 0b10 /* add-state_0 doOther(Object) */;
            return doOther(argument1Value);
        }
        // Only a value that isJSLocale treats as a locale without being a JSLocaleObject reaches
        // this throw.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if (state_ == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // With one bit set, state & (state - 1) is 0: 0b10 & 0b01 = 0 means MONOMORPHIC,
            // whereas 0b11 & 0b10 = 0b10 means POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = state;
        // Each case is listed by name with byte 1 when its bit is set, 0 otherwise.
        return Introspection.Provider.create(new Object[] { 0, new Object[] {"doLocale", (state_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null}, new Object[] {"doOther", (state_ & 0b10) != 0 ? (byte) 1 : (byte) 0, null} });
    }

    /**
     * Builds the node; callers cannot use the private constructor.
     */
    @NeverDefault public static LocalePrototypeBuiltins.JSLocaleCaseFirstAccessor create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new LocalePrototypeBuiltinsFactory$JSLocaleCaseFirstAccessorNodeGen(context, builtin, argumentNodes);
    }

}
