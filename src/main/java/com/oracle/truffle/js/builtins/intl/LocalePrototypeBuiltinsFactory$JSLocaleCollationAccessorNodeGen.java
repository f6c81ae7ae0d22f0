/*
 * Evaluates one argument node, then calls doLocale when the value is a JSLocaleObject, or doOther
 * when JSGuards.isJSLocale does not count it as a locale. The int state records which calls have
 * been needed so far, and execute tries only those first. A value fitting none moves execution to
 * the interpreter, where executeAndSpecialize sets the needed bit and makes the call. getCost and
 * getIntrospectionData interpret the same bits.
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

@GeneratedBy(LocalePrototypeBuiltins.JSLocaleCollationAccessor.class)
public final class LocalePrototypeBuiltinsFactory$JSLocaleCollationAccessorNodeGen extends LocalePrototypeBuiltins.JSLocaleCollationAccessor implements Introspection.Provider {

    /**
     * 0b1 stands for doLocale having been enabled and 0b10 for doOther; bits are only ever added.
     * Compiled code relies on this field staying constant, so it changes only after invalidation.
     */
    @CompilationFinal private int state;
    @Child private JavaScriptNode argument;

    private LocalePrototypeBuiltinsFactory$JSLocaleCollationAccessorNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // Anything in argumentNodes beyond the first element is dropped.
        this.argument = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Wraps the stored node in a new one-element array on every call.
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // The child runs once per call, before dispatch, and its value is passed on unchanged to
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
        // Used for the first call, with state 0, and for values no enabled call accepts;
        // invalidating before the state write keeps compiled code from using stale state.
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
        // JSLocaleObject is checked ahead of the non-locale guard, mirroring execute.
        if (argument1Value instanceof JSLocaleObject) {
            JSLocaleObject argument1Value_ = (JSLocaleObject) argument1Value;
            // The OR preserves prior bits, so 0b10 turns into 0b11.
            this.state = state_ = state_ | 0b1 /* add-state_0 doLocale(JSLocaleObject) */;
            return doLocale(argument1Value_);
        }
        if (!(JSGuards.isJSLocale(argument1Value))) {
            this.state = state_ = state_ | 0b10 /* add-state_0 doOther(Object) */;
            return doOther(argument1Value);
        }
        // Thrown only if isJSLocale sees a locale that is not a JSLocaleObject.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if (state_ == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // A power of two ANDed with itself minus 1 gives 0: 0b01 yields MONOMORPHIC, while
            // 0b11 leaves 0b10 and yields POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = state;
        // Reports each call by name, with byte 1 where its state bit is set and 0 elsewhere.
        return Introspection.Provider.create(new Object[] { 0, new Object[] {"doLocale", (state_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null}, new Object[] {"doOther", (state_ & 0b10) != 0 ? (byte) 1 : (byte) 0, null} });
    }

    /**
     * Public way to obtain the node, since the constructor is private.
     */
    @NeverDefault public static LocalePrototypeBuiltins.JSLocaleCollationAccessor create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new LocalePrototypeBuiltinsFactory$JSLocaleCollationAccessorNodeGen(context, builtin, argumentNodes);
    }

}
