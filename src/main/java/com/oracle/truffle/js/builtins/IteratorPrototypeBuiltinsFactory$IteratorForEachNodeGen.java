/*
 * Runs the forEach-style builtin as a self-specializing node: execute evaluates the two argument
 * children, then dispatches on whether the second value passes isCallable, calling compatible when
 * it does and incompatible when it does not. The int state_0_ records which of the two paths has
 * been seen, and executeAndSpecialize is the only method that sets those path bits, after compiled
 * code has been invalidated. Fast paths in execute and executeVoid read the bits first and fall
 * back to executeAndSpecialize when the recorded path does not match the current values. getCost
 * and getIntrospectionData only read the same bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorForEachNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorForEachNodeGen extends IteratorPrototypeBuiltins.IteratorForEachNode implements Introspection.Provider {

    /**
     * Handle onto state_0_ so that inlined objects can keep their own bits inside this node's
     * state word.
     */
    private static final InlineSupport.StateField STATE_0_IteratorForEachNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile passed to compatible; it is stored in one bit of state_0_ starting at bit 2,
     * so bits 0 and 1 stay free for the two path flags.
     */
    private static final InlinedBranchProfile INLINED_COMPATIBLE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, IteratorPrototypeBuiltinsFactory$IteratorForEachNodeGen.STATE_0_IteratorForEachNode_UPDATER.subUpdater(2, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Bit 0 marks compatible as active, bit 1 marks incompatible, and bit 2 belongs to the inlined
     * profile; the path bits are only ever added, never cleared.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorForEachNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or too-short arguments array leaves the matching child null rather than failing
        // here.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // Both children are evaluated before the guard, so their side effects happen once whether
        // or not the fast path hits.
        if ((state_0 & 0b1) != 0 /* is-active compatible */ && isCallable(arguments1Value_)) {
            return compatible(arguments0Value_, arguments1Value_, INLINED_COMPATIBLE_ERROR_BRANCH_);
        }
        // Reaching here means no active path fits, so compiled code is invalidated before the
        // state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // When compatible is active, the whole call is handed to execute, which evaluates the
        // children itself; returning before the lines below keeps them from running twice.
        if ((state_0 & 0b1) != 0 /* is-active compatible */) {
            execute(frameValue);
            return;
        }
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // On this path the value from incompatible is never needed, so its flag can be checked
        // directly in void context.
        if ((state_0 & 0b10) != 0 /* is-active incompatible */ && !(isCallable(arguments1Value_))) {
            incompatible(arguments0Value_, arguments1Value_);
            return;
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(arguments0Value_, arguments1Value_);
        }
    }

    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        if (isCallable(arguments1Value)) {
            // The flag is written before the call, so it stays set even if compatible throws.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active compatible */;
            return compatible(arguments0Value, arguments1Value, INLINED_COMPATIBLE_ERROR_BRANCH_);
        }
        if (!(isCallable(arguments1Value))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatible */;
            incompatible(arguments0Value, arguments1Value);
            // incompatible gives no value, so null is what execute passes back on this path.
            return null;
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Masking with 0b11 drops the profile bit: 0b100 still counts as UNINITIALIZED, 0b101
        // gives 0b01 & 0b00 = 0 and so MONOMORPHIC, while 0b11 gives 0b11 & 0b10 = 0b10 and so
        // POLYMORPHIC.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* at most one of compatible, incompatible */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, then one entry per path, each an array of name, a byte 1 or 0 for
        // active, and cached data, which only an active compatible fills, with its branch profile.
        Object[] introspectionInfo = new Object[3];
        introspectionInfo[0] = 0;
        int state_0 = this.state_0_;
        Object[] compatibleCachedData = new Object[3];
        compatibleCachedData[0] = "compatible";
        if ((state_0 & 0b1) != 0) {
            compatibleCachedData[1] = (byte) 1;
            ArrayList<Object> branchProfiles_ = new ArrayList<>();
            branchProfiles_.add(Arrays.asList(new Object[] {INLINED_COMPATIBLE_ERROR_BRANCH_}));
            compatibleCachedData[2] = branchProfiles_;
        }
        if (compatibleCachedData[1] == null) {
            compatibleCachedData[1] = (byte) 0;
        }
        introspectionInfo[1] = compatibleCachedData;
        Object[] incompatibleCachedData = new Object[3];
        incompatibleCachedData[0] = "incompatible";
        if ((state_0 & 0b10) != 0) {
            incompatibleCachedData[1] = (byte) 1;
        }
        if (incompatibleCachedData[1] == null) {
            incompatibleCachedData[1] = (byte) 0;
        }
        introspectionInfo[2] = incompatibleCachedData;
        return Introspection.Provider.create(introspectionInfo);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorForEachNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Each call builds a new node; the JSContext and builtin go to the superclass constructor.
        return new IteratorPrototypeBuiltinsFactory$IteratorForEachNodeGen(context, builtin, arguments);
    }
}
