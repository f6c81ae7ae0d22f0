/*
 * Builds the node for a one-argument builtin that evaluates its argument and sends non-string
 * values to iteratorFrom and TruffleString values to iteratorFromString. The state_0_ bits record
 * which of the two paths has been taken. execute uses only the active paths and otherwise leaves
 * compiled code for executeAndSpecialize, which sets the matching bit, and for strings first
 * caches a JSToObjectNode. getCost and getIntrospectionData report from the same bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToObjectNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(IteratorFunctionBuiltins.class)
@SuppressWarnings("unused")
public final class IteratorFunctionBuiltinsFactory {

    @GeneratedBy(IteratorFunctionBuiltins.JSIteratorFromNode.class)
    public static final class JSIteratorFromNodeGen extends IteratorFunctionBuiltins.JSIteratorFromNode implements Provider {

        @Child private JavaScriptNode arguments0_;
        /**
         * Bit 0b1 marks the non-string path active and 0b10 the string path, and zero means
         * nothing has specialized yet; as a CompilationFinal value it is folded into compiled
         * code, so every change must follow an invalidation.
         */
        @CompilationFinal private int state_0_;
        /**
         * Stays null until the first TruffleString argument; it is then adopted once as a child
         * and reused for every later string call.
         */
        @Child private JSToObjectNode iteratorFromString_toObjectNode_;

        private JSIteratorFromNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            // Only the first argument node is kept; a null array, an empty array or a null first
            // entry leaves the child null.
            this.arguments0_ = ((arguments == null || arguments.length <= 0 || arguments[0] == null) ? null : (arguments[0]));
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            // The argument is evaluated exactly once, and the same value is handed to
            // executeAndSpecialize so a miss does not evaluate it a second time.
            Object arguments0Value_ = this.arguments0_.execute(frameValue);
            if (state_0 != 0 /* is-active */) {
                // The guard is rechecked on every call: with state 0b1, a string argument fails
                // here, skips the 0b10 block and falls through to specialization.
                if ((state_0 & 0b1) != 0 /* is-active iteratorFrom(Object) */ && !JSGuards.isString(arguments0Value_)) {
                    return iteratorFrom(arguments0Value_);
                }
                if ((state_0 & 0b10) != 0 /* is-active iteratorFromString(TruffleString, JSToObjectNode) */) {
                    if (arguments0Value_ instanceof TruffleString) {
                        TruffleString arguments0Value__ = (TruffleString) arguments0Value_;
                        JSToObjectNode iteratorFromStringToObjectNodeValue_ = this.iteratorFromString_toObjectNode_;
                        // The bit alone is not enough for the string path; the cached node must
                        // also have been published.
                        if (iteratorFromStringToObjectNodeValue_ != null) {
                            return iteratorFromString(arguments0Value__, iteratorFromStringToObjectNodeValue_);
                        }
                    }
                }
            }
            // Needed because executeAndSpecialize writes the CompilationFinal state, and compiled
            // code built on the old value must be discarded.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arguments0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(Object arguments0Value) {
            int state_0 = state_0_;
            // Non-strings are tested first; a value that JSGuards.isString accepts but that is not
            // a TruffleString matches neither branch and reaches the throw below.
            if (!(JSGuards.isString(arguments0Value))) {
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active iteratorFrom(Object) */;
                return iteratorFrom(arguments0Value);
            } else {
                if (arguments0Value instanceof TruffleString) {
                    TruffleString arguments0Value_ = (TruffleString) arguments0Value;
                    JSToObjectNode iteratorFromStringToObjectNodeValue_ = this.insert(JSToObjectNode.create());
                    // If JSToObjectNode.create returned null, this fails before any field or state
                    // bit changes, so the node stays as it was.
                    Objects.requireNonNull(iteratorFromStringToObjectNodeValue_, "Specialization 'iteratorFromString(TruffleString, JSToObjectNode)' cache 'toObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // publish the cached node before its state bit becomes visible
                    VarHandle.storeStoreFence();
                    this.iteratorFromString_toObjectNode_ = iteratorFromStringToObjectNodeValue_;
                    this.state_0_ = state_0 = state_0 | 0b10 /* add-active iteratorFromString(TruffleString, JSToObjectNode) */;
                    return iteratorFromString(arguments0Value_, iteratorFromStringToObjectNodeValue_);
                }
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arguments0Value);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            if (state_0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // x & (x - 1) clears the lowest set bit, so zero means exactly one path is active:
                // 0b10 & 0b01 is 0, giving MONOMORPHIC, while 0b11 & 0b10 is 0b10, giving
                // POLYMORPHIC.
                if ((state_0 & (state_0 - 1)) == 0 /* is-exact  one-active */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            // After the leading 0, each entry holds a path name, an active flag and its cached
            // values; the string path counts as active only once its cached node is also non-null.
            return Introspection.Provider.create(new Object[] {0,
                            new Object[] {"iteratorFrom", (state_0_ & 0b1) != 0 ? (byte)1 : (byte)0, null},
                            new Object[] {"iteratorFromString", (state_0_ & 0b10) != 0 /* is-active */ && iteratorFromString_toObjectNode_ != null ? (byte)1 : (byte)0, (state_0_ & 0b10) != 0 && iteratorFromString_toObjectNode_ != null ? new ArrayList<>(Arrays.asList(Arrays.asList(iteratorFromString_toObjectNode_))) : null}});
        }

        @NeverDefault
        public static IteratorFunctionBuiltins.JSIteratorFromNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new JSIteratorFromNodeGen(context, builtin, arguments);
        }

    }
}
