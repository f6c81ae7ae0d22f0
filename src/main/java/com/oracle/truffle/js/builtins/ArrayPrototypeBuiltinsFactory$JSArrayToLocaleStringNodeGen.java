/*
 * Implements a one-argument builtin node that evaluates its argument child and passes the value to
 * toLocaleString, together with four string-building helper nodes and an inlined branch profile.
 * The helpers are created lazily. The first execute finds bit 0 of state_0_ clear, drops to the
 * interpreter and calls executeAndSpecialize, which creates, adopts and stores all four children
 * and then sets that bit. Later calls take the fast path in execute as long as bit 0 is set and
 * every helper field is non-null. getCost and getIntrospectionData read the same bit to report
 * whether this single specialization is active.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.strings.TruffleStringBuilder;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayToLocaleStringNode.class)
@SuppressWarnings({"unused", "cast", "unchecked", "unused", "neverInline", "hiding", "static-method"})
public final class ArrayPrototypeBuiltinsFactory$JSArrayToLocaleStringNodeGen extends ArrayPrototypeBuiltins.JSArrayToLocaleStringNode implements Introspection.Provider {

    // Field updater over state_0_, so the inlined profile below can keep its data in bits of that
    // int instead of in a field of its own.
    private static final InlineSupport.StateField STATE_0_JSArrayToLocaleStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    // Branch profile stored in one bit of state_0_, starting at bit 1, so it never overlaps bit 0,
    // which marks the toLocaleString specialization as active. The static instance holds no state
    // itself; the bit it reads and writes lives in the state_0_ of the node it is used with.
    private static final InlinedBranchProfile INLINED_STACK_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSArrayToLocaleStringNode_UPDATER.subUpdater(1, 1)));

    // Child that produces the single argument; it is null when the node is built from a null or
    // empty argument array.
    @Node.Child private JavaScriptNode arguments0_;
    // Bit 0 set means the four helper children below have been installed, and bit 1 belongs to the
    // stack-grow profile. Being compilation-final, compiled code treats the value as a constant,
    // so any change must go together with invalidation.
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    // This helper and the three below stay null until executeAndSpecialize fills them in; each is
    // written once, before bit 0 of state_0_ is set.
    @Node.Child private JSToStringNode toStringNode_;
    @Node.Child private TruffleStringBuilder.AppendCharUTF16Node appendCharNode_;
    @Node.Child private TruffleStringBuilder.AppendStringNode appendStringNode_;
    @Node.Child private TruffleStringBuilder.ToStringNode builderToStringNode_;

    private ArrayPrototypeBuiltinsFactory$JSArrayToLocaleStringNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCall);
        // Only the first element is taken; any further argument nodes are ignored.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new one-element array on each call, which holds null when the node was built
        // without arguments.
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once, so the check below works on a single snapshot.
        int state_0 = state_0_;
        Object arguments0Value_ = arguments0_.execute(frameValue);
        // The fast path needs the active bit and every helper to be non-null; if any helper is
        // missing, control falls through to specialization.
        if ((state_0 & 0b1) != 0 /* is-active toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile) */) {
            JSToStringNode toStringNodeValue_ = this.toStringNode_;
            if (toStringNodeValue_ != null) {
                TruffleStringBuilder.AppendCharUTF16Node appendCharNodeValue_ = this.appendCharNode_;
                if (appendCharNodeValue_ != null) {
                    TruffleStringBuilder.AppendStringNode appendStringNodeValue_ = this.appendStringNode_;
                    if (appendStringNodeValue_ != null) {
                        TruffleStringBuilder.ToStringNode builderToStringNodeValue_ = this.builderToStringNode_;
                        if (builderToStringNodeValue_ != null) {
                            return toLocaleString(frameValue, arguments0Value_, toStringNodeValue_, appendCharNodeValue_, appendStringNodeValue_, builderToStringNodeValue_, INLINED_STACK_GROW_PROFILE_);
                        }
                    }
                }
            }
        }
        // Invalidates compiled code that assumed the current state, then specializes in the
        // interpreter; the argument already evaluated is passed on, so the child is not executed
        // twice.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but the argument child and toLocaleString still run for their
        // side effects.
        execute(frameValue);
    }

    // Runs in the interpreter only. Each helper is installed in the same order: create it, insert
    // it so this node adopts it as a child, reject null, fence, then publish it to its field. The
    // result of the first call is returned directly.
    private TruffleString executeAndSpecialize(VirtualFrame frameValue, Object arguments0Value) {
        int state_0 = state_0_;
        {
            JSToStringNode toStringNodeValue_ = JSToStringNode.create();
            toStringNodeValue_ = this.insert(toStringNodeValue_);
            // If create returns null, a NullPointerException is thrown here, before the field is
            // published or the active bit is set.
            Objects.requireNonNull(toStringNodeValue_, "Specialization 'toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Keeps the stores that set up the new child ahead of the store that publishes it, so
            // a thread that reads a non-null field does not see a partly set up node.
            VarHandle.storeStoreFence();
            this.toStringNode_ = toStringNodeValue_;
            TruffleStringBuilder.AppendCharUTF16Node appendCharNodeValue_ = TruffleStringBuilder.AppendCharUTF16Node.create();
            appendCharNodeValue_ = this.insert(appendCharNodeValue_);
            Objects.requireNonNull(appendCharNodeValue_, "Specialization 'toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile)' cache 'appendCharNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.appendCharNode_ = appendCharNodeValue_;
            TruffleStringBuilder.AppendStringNode appendStringNodeValue_ = TruffleStringBuilder.AppendStringNode.create();
            appendStringNodeValue_ = this.insert(appendStringNodeValue_);
            Objects.requireNonNull(appendStringNodeValue_, "Specialization 'toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile)' cache 'appendStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.appendStringNode_ = appendStringNodeValue_;
            TruffleStringBuilder.ToStringNode builderToStringNodeValue_ = TruffleStringBuilder.ToStringNode.create();
            builderToStringNodeValue_ = this.insert(builderToStringNodeValue_);
            Objects.requireNonNull(builderToStringNodeValue_, "Specialization 'toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile)' cache 'builderToStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.builderToStringNode_ = builderToStringNodeValue_;
            // The active bit is set only after all four fields are stored. The OR keeps the other
            // bits; for example, a state of 0b10 becomes 0b11.
            this.state_0_ = state_0 = state_0 | 0b1;
            return toLocaleString(frameValue, arguments0Value, toStringNodeValue_, appendCharNodeValue_, appendStringNodeValue_, builderToStringNodeValue_, INLINED_STACK_GROW_PROFILE_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // A clear bit 0 means no helper has been installed yet.
        if ((state_0 & 0b1) == 0 /* is-not-active toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout read through Introspection: data[0] is 0, and data[1] holds, for the one
        // specialization, its name, an active byte (1 or 0) and a list of cached values.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] specializations = new Object[3];
        specializations[0] = "toLocaleString";
        // Reported as active only when the bit is set and all four helpers are present; otherwise
        // specializations[2] stays null and the byte is set to 0 below.
        if ((state_0 & 0b1) != 0 /* is-active toLocaleString(VirtualFrame, Object, JSToStringNode, AppendCharUTF16Node, AppendStringNode, ToStringNode, InlinedBranchProfile) */ && toStringNode_ != null && appendCharNode_ != null && appendStringNode_ != null && builderToStringNode_ != null) {
            specializations[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {toStringNode_, appendCharNode_, appendStringNode_, builderToStringNode_, INLINED_STACK_GROW_PROFILE_}));
            specializations[2] = cached;
        }
        if (specializations[1] == null) {
            specializations[1] = (byte) 0;
        }
        data[1] = specializations;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayToLocaleStringNode create(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayToLocaleStringNodeGen(context, builtin, isNewTargetCall, arguments);
    }

}
