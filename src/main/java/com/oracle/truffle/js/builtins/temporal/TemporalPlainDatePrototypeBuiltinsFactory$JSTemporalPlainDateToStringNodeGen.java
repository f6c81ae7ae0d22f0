/*
 * Implements the Temporal PlainDate toString builtin as a self-specializing node that evaluates a
 * receiver node and an options node, then dispatches on the receiver. A JSTemporalPlainDateObject
 * goes to toString with two cached child nodes and two inlined profiles, and a value that
 * isJSTemporalPlainDate rejects goes to invalidReceiver. The int state_0_ records which paths have
 * been seen. execute uses that state on the fast path, and any miss drops to the interpreter,
 * where executeAndSpecialize creates the caches and sets the bit. getCost and getIntrospectionData
 * read the same bits.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToString.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToStringNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToString implements Introspection.Provider {

    /**
     * Gives the inlined profiles access to state_0_ so their bits share one int with the
     * specialization flags, which occupy bits 0 and 1.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateToString_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The error-branch profile owns one bit, at offset 2 of state_0_.
     */
    private static final InlinedBranchProfile INLINED_TO_STRING_ERROR_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateToString_UPDATER.subUpdater(2, 1)));
    /**
     * The option-undefined profile owns two bits at offsets 3 and 4. The full layout is 0b1 for
     * toString, 0b10 for invalidReceiver, bit 2 for the error branch and bits 3 to 4 for this
     * profile.
     */
    private static final InlinedConditionProfile INLINED_TO_STRING_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateToString_UPDATER.subUpdater(3, 2)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Compiled code treats this as a constant, so every change is made only after
     * transferToInterpreterAndInvalidate in execute.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child private TruffleString.EqualNode toString_equalNode_;
    @Node.Child private TemporalGetOptionNode toString_getOptionNode_;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short array leaves the child null, but execute calls both children
        // unconditionally, so callers must pass at least two nodes.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Both arguments are evaluated before any dispatch, so their side effects happen even for
        // an invalid receiver.
        Object arg0Value_ = arguments0_.execute(frameValue);
        Object arg1Value_ = arguments1_.execute(frameValue);
        // If neither specialization bit is set, this skips straight to specialization.
        if ((state_0 & 0b11) != 0 /* is-active toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && (arg0Value_ instanceof JSTemporalPlainDateObject)) {
                JSTemporalPlainDateObject arg0Value_1 = (JSTemporalPlainDateObject) arg0Value_;
                TruffleString.EqualNode equalNodeValue = this.toString_equalNode_;
                // The cached children are checked for null in case the state bit is seen before
                // the children are.
                if (equalNodeValue != null) {
                    TemporalGetOptionNode getOptionNodeValue = this.toString_getOptionNode_;
                    if (getOptionNodeValue != null) {
                        return toString(arg0Value_1, arg1Value_, equalNodeValue, getOptionNodeValue, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_);
                    }
                }
            }
            // The guard is re-evaluated on every call. A PlainDate receiver arriving when only
            // 0b10 is set falls through, and specialization then adds 0b1.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !(JSGuards.isJSTemporalPlainDate(arg0Value_))) {
                return invalidReceiver(arg0Value_, arg1Value_);
            }
        }
        // Invalidating the compiled code here lets executeAndSpecialize change the state bits that
        // the compiled code had folded in as constants.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Checks toString before invalidReceiver, so a PlainDate receiver always takes the first
     * branch.
     */
    private TruffleString executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject arg0Value_ = (JSTemporalPlainDateObject) arg0Value;
            // insert adopts the new node as a child of this node before it is stored.
            TruffleString.EqualNode equalNodeValue = super.insert((TruffleString.EqualNode.create()));
            Objects.requireNonNull(equalNodeValue, "Specialization 'toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's construction before the field write, so a thread that
            // sees the field non-null sees a complete node.
            VarHandle.storeStoreFence();
            this.toString_equalNode_ = equalNodeValue;
            TemporalGetOptionNode getOptionNodeValue = super.insert((TemporalGetOptionNodeGen.create()));
            Objects.requireNonNull(getOptionNodeValue, "Specialization 'toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toString_getOptionNode_ = getOptionNodeValue;
            // The bit is set only after both caches are stored, so a fast-path reader that sees
            // 0b1 normally finds both nodes.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return toString(arg0Value_, arg1Value, equalNodeValue, getOptionNodeValue, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_);
        }
        {
            if (!(JSGuards.isJSTemporalPlainDate(arg0Value))) {
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
                return invalidReceiver(arg0Value, arg1Value);
            }
        }
        // This is reached only when the receiver fails the instanceof test yet
        // isJSTemporalPlainDate accepts it, so neither specialization applies.
        throw new UnsupportedSpecializationException(this, new Node[] { this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & state_0 - 1) == 0 /* is-one-active toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds the format marker 0, and slots 1 and 2 each describe one specialization as
        // its name, an active flag byte and, when active, a list of cached values.
        Object[] introspectionData = new Object[3];
        int state_0 = state_0_;
        Object s1 = null;
        Object[] toString0_ = new Object[3];
        toString0_[0] = "toString";
        if ((state_0 & 0b1) != 0 /* is-active toString(JSTemporalPlainDateObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toString_equalNode_ != null && toString_getOptionNode_ != null) {
            s1 = (byte) 0b01;
            toString0_[1] = s1;
            ArrayList<Object> s2 = new ArrayList<>();
            Object s3 = null;
            ArrayList<Object> s4 = new ArrayList<>();
            s4.add(toString_equalNode_);
            s4.add(toString_getOptionNode_);
            s4.add(INLINED_TO_STRING_ERROR_BRANCH_);
            s4.add(INLINED_TO_STRING_OPTION_UNDEFINED_);
            s3 = Arrays.asList(s4.toArray());
            s2.add(s3);
            toString0_[2] = s2;
        }
        // An inactive specialization reports 0b00 and leaves its cache slot null.
        if (toString0_[1] == null) {
            toString0_[1] = (byte) 0b00;
        }
        introspectionData[1] = toString0_;
        s1 = null;
        Object[] invalidReceiver1_ = new Object[3];
        invalidReceiver1_[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            s1 = (byte) 0b01;
            invalidReceiver1_[1] = s1;
        }
        if (invalidReceiver1_[1] == null) {
            invalidReceiver1_[1] = (byte) 0b00;
        }
        introspectionData[2] = invalidReceiver1_;
        introspectionData[0] = 0;
        return Introspection.Provider.create(introspectionData);
    }

    /**
     * The only way to build the node, since the constructor is private. The result is never null.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToStringNodeGen(context, builtin, arguments);
    }

}
