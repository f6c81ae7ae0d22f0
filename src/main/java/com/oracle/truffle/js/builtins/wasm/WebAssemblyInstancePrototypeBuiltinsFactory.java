/*
 * Builds a self-specializing Truffle node for the WebAssembly instance exports getter, which
 * evaluates its single argument (the receiver) and dispatches on bits in state_0_. Instance
 * objects go to getExports and every other value goes to doIncompatibleReceiver. On the first
 * call, or when a value arrives that no active bit accepts, execution leaves compiled code and
 * executeAndSpecialize sets the matching bit before handling the value. getCost and
 * getIntrospectionData read the same bits to report how specialized the node is.
 */
package com.oracle.truffle.js.builtins.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.wasm.JSWebAssemblyInstanceObject;

// @formatter:off
@GeneratedBy(WebAssemblyInstancePrototypeBuiltins.class)
public final class WebAssemblyInstancePrototypeBuiltinsFactory {

    @GeneratedBy(WebAssemblyInstancePrototypeBuiltins.WebAssemblyInstanceGetExportsNode.class)
    @SuppressWarnings("unused")
    public static final class WebAssemblyInstanceGetExportsNodeGen extends WebAssemblyInstancePrototypeBuiltins.WebAssemblyInstanceGetExportsNode implements Introspection.Provider {

        /**
         * Bit 0 marks getExports active and bit 1 marks doIncompatibleReceiver active; bits are
         * only ever added, and CompilationFinal lets compiled code treat them as constants until
         * invalidated.
         */
        @CompilationFinal private int state_0_;

        @Child private JavaScriptNode argument;

        private WebAssemblyInstanceGetExportsNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            // Only the first element becomes the child, so getArguments reports just that one
            // node.
            this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // A new one-element array is built on each call, so callers changing it do not replace
            // the child.
            return new JavaScriptNode[] { argument };
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object argument_execute_value = argument.execute(frameValue);
            // A state of zero means nothing has been handled yet, so control falls straight
            // through to specialization.
            if ((state_0 & 0b11) != 0 /* is-active getExports(JSWebAssemblyInstanceObject) || doIncompatibleReceiver(Object) */) {
                if ((state_0 & 0b1) != 0 /* is-active getExports(JSWebAssemblyInstanceObject) */ && argument_execute_value instanceof JSWebAssemblyInstanceObject) {
                    JSWebAssemblyInstanceObject argument_execute_value1_ = (JSWebAssemblyInstanceObject) argument_execute_value;
                    return this.getExports(argument_execute_value1_);
                }
                // An instance object only reaches this check when getExports is inactive, and the
                // guard then rejects it so it is specialized rather than treated as incompatible.
                if ((state_0 & 0b10) != 0 /* is-active doIncompatibleReceiver(Object) */ && fallbackGuard_(state_0, argument_execute_value)) {
                    return this.doIncompatibleReceiver(argument_execute_value);
                }
            }
            // Reaching this line means the state is about to change, so compiled code built on the
            // old bits is discarded first.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument_execute_value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object argument) {
            int state_0 = state_0_;
            // Example: a first call with an instance sets state to 0b01; a later call with a
            // number adds 0b10, giving 0b11.
            if (argument instanceof JSWebAssemblyInstanceObject) {
                JSWebAssemblyInstanceObject argument1 = (JSWebAssemblyInstanceObject) argument;
                state_0 = state_0 | 0b1 /* add-active getExports(JSWebAssemblyInstanceObject) */;
                state_0_ = state_0;
                return getExports(argument1);
            } else {
                state_0 = state_0 | 0b10 /* add-active doIncompatibleReceiver(Object) */;
                state_0_ = state_0;
                return doIncompatibleReceiver(argument);
            }
        }

        private boolean fallbackGuard_(int state_0, Object argument) {
            // Returns false only for an instance object while getExports is inactive; every other
            // combination counts as a fallback value.
            if (((state_0 & 0b1)) == 0 /* is-not-active getExports(JSWebAssemblyInstanceObject) */ && (argument instanceof JSWebAssemblyInstanceObject)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            if (state_0 == 0b0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Subtracting one and masking clears the lowest set bit, so zero means exactly one
                // bit is set: 0b10 & 0b01 is 0 (monomorphic), while 0b11 & 0b10 is 0b10
                // (polymorphic).
                if ((((state_0 & (state_0 - 1)))) == 0 /* is-single-active  */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            // Slot 0 holds the format version; slots 1 and 2 each hold one entry per
            // specialization, with its name and an active flag of 1 or 0, while the third element
            // of each entry stays null.
            Object[] data = new Object[3];
            data[0] = 0; // version
            int state_0 = state_0_;
            Object[] data_ = new Object[3];
            data[1] = data_;
            data_[0] = "getExports";
            data_[1] = ((state_0 & 0b1) != 0) ? (byte)1 : null;
            if (data_[1] == null) {
                data_[1] = (byte)0; // is-not-active
            }
            Object[] data_1 = new Object[3];
            data[2] = data_1;
            data_1[0] = "doIncompatibleReceiver";
            data_1[1] = ((state_0 & 0b10) != 0) ? (byte)1 : null;
            if (data_1[1] == null) {
                data_1[1] = (byte)0; // is-not-active
            }
            return Introspection.Provider.create(data);
        }

        /**
         * NeverDefault marks the returned node as never null.
         */
        @NeverDefault
        public static WebAssemblyInstancePrototypeBuiltins.WebAssemblyInstanceGetExportsNode create(JSContext GETTER_CONTEXT, JSBuiltin constantBuiltin, JavaScriptNode[] arguments) {
            return new WebAssemblyInstanceGetExportsNodeGen(GETTER_CONTEXT, constantBuiltin, arguments);
        }

    }
}
