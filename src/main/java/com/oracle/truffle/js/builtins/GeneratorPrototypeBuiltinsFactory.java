/*
 * Builds a node that resumes a generator with a value, choosing between a path for
 * JSGeneratorObject receivers and a path for any other receiver. Two child nodes compute the
 * receiver and the value. A bit field records which paths have been taken. Each execute runs both
 * children and then tests the bits. If no active path fits, control returns to the interpreter,
 * the matching bit is set and resume runs. Cost and introspection read the same bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSGeneratorObject;
import com.oracle.truffle.js.runtime.objects.Completion;

// checkstyle: stop
/**
 * Factory class for
 * {@link com.oracle.truffle.js.builtins.GeneratorPrototypeBuiltins.GeneratorResumeNode}.
 */
@GeneratedBy(GeneratorPrototypeBuiltins.class)
public final class GeneratorPrototypeBuiltinsFactory {

    @GeneratedBy(GeneratorPrototypeBuiltins.GeneratorResumeNode.class)
    @SuppressWarnings({"unused", "javadoc"})
    public static final class GeneratorResumeNodeGen extends GeneratorPrototypeBuiltins.GeneratorResumeNode implements Introspection.Provider {

        private @Child JavaScriptNode argument0;
        private @Child JavaScriptNode argument1;
        // Bit 0 is set once a JSGeneratorObject receiver has been seen, and bit 1 once any other
        // receiver has been seen. Bits are only ever added, so 0 means nothing has run yet.
        private @CompilationFinal int state;

        private GeneratorResumeNodeGen(JSContext context, JSBuiltin builtin, Completion.Type completionType, JavaScriptNode[] arguments) {
            super(context, builtin, completionType);
            // A null or short arguments array leaves the corresponding child null.
            this.argument0 = arguments == null || 0 >= arguments.length ? null : arguments[0];
            this.argument1 = arguments == null || 1 >= arguments.length ? null : arguments[1];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {this.argument0, this.argument1};
        }

        // Blocks the general path only when the generator path is inactive and the receiver is a
        // generator. For example, with state 0b10 a generator receiver makes this return false, so
        // execution falls through and specializes to 0b11.
        private boolean fallbackGuard(int state, Object arg0Value, Object arg1Value) {
            if ((state & 0b1) == 0 /* specialization 0 not active */ && arg0Value instanceof JSGeneratorObject) {
                return false;
            }
            return true;
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // Reading the field once gives both guards a consistent snapshot.
            int state_ = state;
            Object arg0Value_ = this.argument0.execute(frameValue);
            Object arg1Value_ = this.argument1.execute(frameValue);
            // With state 0 neither path can match, so execution goes straight to specialization.
            if (state_ != 0 /* any specialization active */) {
                if ((state_ & 0b1) != 0 /* is-active specialization 0 */ && arg0Value_ instanceof JSGeneratorObject) {
                    JSGeneratorObject arg0Value__ = (JSGeneratorObject) arg0Value_;
                    return resume(arg0Value__, arg1Value_);
                }
                // The generator check above comes first, so a generator with bit 0 set never
                // reaches this call.
                if ((state_ & 0b10) != 0 /* is-active specialization 1 */ && fallbackGuard(state_, arg0Value_, arg1Value_)) {
                    return resume(arg0Value_, arg1Value_);
                }
            }
            // The state is about to change, so any compiled code that assumed the old bits is
            // discarded.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value_, arg1Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        // Picks the path from the receiver's runtime type, records it and resumes in the same
        // call.
        private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
            int state_ = state;
            if (arg0Value instanceof JSGeneratorObject) {
                state = state_ = state_ | 0b1 /* add-active specialization 0 */;
                JSGeneratorObject arg0Value_ = (JSGeneratorObject) arg0Value;
                return resume(arg0Value_, arg1Value);
            } else {
                state = state_ = state_ | 0b10 /* add-active specialization 1 */;
                return resume(arg0Value, arg1Value);
            }
        }

        @Override
        public NodeCost getCost() {
            int state_ = state;
            if (state_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // x & (x - 1) clears the lowest set bit, so the result is zero only when one bit
                // is set. For example, 0b10 & 0b01 = 0 gives monomorphic, while 0b11 & 0b10 = 0b10
                // gives polymorphic.
                if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_ = state;
            // Each entry lists the path name, an active flag of 1 or 0, and null because no cached
            // data is kept.
            return Introspection.Provider.create(new Object[] {0, new Object[] {"resume", (state_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null}, new Object[] {"resume", (state_ & 0b10) != 0 ? (byte) 1 : (byte) 0, null}});
        }

        @NeverDefault
        public static GeneratorPrototypeBuiltins.GeneratorResumeNode create(JSContext context, JSBuiltin builtin, Completion.Type completionType, JavaScriptNode[] arguments) {
            return new GeneratorResumeNodeGen(context, builtin, completionType, arguments);
        }
    }
}
