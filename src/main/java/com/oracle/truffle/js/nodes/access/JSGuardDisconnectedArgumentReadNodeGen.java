/*
 * Evaluates the arguments-object child and runs doObject when the object is not disconnected, or
 * doObjectDisconnected when it is. The state int holds the two specialization bits (0b1 connected,
 * 0b10 disconnected), then two inlined condition profiles in bits 2-3 and 4-5. execute checks the
 * active bits against the disconnected guard; on a miss it leaves compiled code, and
 * executeAndSpecialize sets the matching bit and runs the method. getCost and getIntrospectionData
 * only read those bits. Instances are built through create.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.runtime.builtins.JSArgumentsObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(JSGuardDisconnectedArgumentRead.class)
public final class JSGuardDisconnectedArgumentReadNodeGen extends JSGuardDisconnectedArgumentRead implements Introspection.Provider {

    /**
     * Both updaters target the same state field; the profiles below each take a disjoint two-bit
     * slice of it, so they never overwrite the specialization bits 0-1.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state");
    private static final StateField STATE_WAS_DISCONNECTED_UPDATER = StateField.create(MethodHandles.lookup(), "state");
    /**
     * Bits 2-3 back the unconnected profile, which both specializations are given, so its counts
     * are shared between them.
     */
    private static final InlinedConditionProfile INLINED_UNCONNECTED = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(2, 2)));
    /**
     * Bits 4-5 back the was-disconnected profile, which only the disconnected path uses.
     */
    private static final InlinedConditionProfile INLINED_WAS_DISCONNECTED = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_WAS_DISCONNECTED_UPDATER.subUpdater(4, 2)));

    /**
     * Compiled code treats this field as a constant, so adding a bit after compilation must go
     * through the invalidation in execute.
     */
    @CompilationFinal @UnsafeAccessedField private int state;

    private JSGuardDisconnectedArgumentReadNodeGen(int index,
                    ReadElementNode elementNode,
                    JavaScriptNode argumentsArrayNode,
                    TruffleString name) {
        super(index,
                        elementNode,
                        argumentsArrayNode,
                        name);
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // The child is evaluated exactly once here, and this same value is passed on to
        // executeAndSpecialize, so the child is not run twice on a miss.
        Object argumentsArrayNodeValue_ = this.argumentsArrayNode.execute(frameValue);
        if ((state_ & 0b11) != 0 /* is-active doObject(JSArgumentsObject, InlinedConditionProfile) || doObjectDisconnected(JSArgumentsObject, InlinedConditionProfile, InlinedConditionProfile) */ && argumentsArrayNodeValue_ instanceof JSArgumentsObject) {
            JSArgumentsObject argumentsArrayNodeValue_1 = (JSArgumentsObject) argumentsArrayNodeValue_;
            // Example: with state 0b01 and a disconnected object, neither branch matches,
            // specialization adds 0b10 and state becomes 0b11.
            if ((state_ & 0b1) != 0 /* is-active doObject(JSArgumentsObject, InlinedConditionProfile) */ && !(JSGuards.isArgumentsDisconnected(argumentsArrayNodeValue_1))) {
                return doObject(argumentsArrayNodeValue_1, INLINED_UNCONNECTED);
            }
            if ((state_ & 0b10) != 0 /* is-active doObjectDisconnected(JSArgumentsObject, InlinedConditionProfile, InlinedConditionProfile) */ && (JSGuards.isArgumentsDisconnected(argumentsArrayNodeValue_1))) {
                // doObjectDisconnected(arguments, wasDisconnectedProfile, unconnected)
                return doObjectDisconnected(argumentsArrayNodeValue_1, INLINED_WAS_DISCONNECTED, INLINED_UNCONNECTED);
            }
        }
        // Any miss, including a value that is not an arguments object, lands here before state is
        // changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentsArrayNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but the child still runs and the node may still specialize.
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object argumentsArrayNodeValue) {
        int state_ = state;
        if (argumentsArrayNodeValue instanceof JSArgumentsObject) {
            JSArgumentsObject argumentsArrayNodeValue_ = (JSArgumentsObject) argumentsArrayNodeValue;
            // This guard and the one below are complements, so every JSArgumentsObject takes one
            // of the two branches.
            if (!(JSGuards.isArgumentsDisconnected(argumentsArrayNodeValue_))) {
                // Assigning both the field and the local keeps them in step if later code reads
                // the local.
                this.state = state_ = state_ | 0b1 /* add-active doObject(JSArgumentsObject, InlinedConditionProfile) */;
                return doObject(argumentsArrayNodeValue_, INLINED_UNCONNECTED);
            }
            if (JSGuards.isArgumentsDisconnected(argumentsArrayNodeValue_)) {
                this.state = state_ = state_ | 0b10 /* add-active doObjectDisconnected(JSArgumentsObject, InlinedConditionProfile, InlinedConditionProfile) */;
                // doObjectDisconnected(arguments, wasDisconnectedProfile, unconnected)
                return doObjectDisconnected(argumentsArrayNodeValue_, INLINED_WAS_DISCONNECTED, INLINED_UNCONNECTED);
            }
        }
        // Only values that are not JSArgumentsObject reach this, and no state bit is set for them.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argumentsArrayNode}, argumentsArrayNodeValue);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        // No specialization bit set means nothing has executed successfully yet.
        if ((state_ & 0b11) == 0 /* is-uninitialized doObject(JSArgumentsObject, InlinedConditionProfile) || doObjectDisconnected(JSArgumentsObject, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one bit: 0b10 & 0b01 =
            // 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10 falls through to POLYMORPHIC.
            if ((state_ & 0b11 & (state_ & 0b11) - 1) == 0 /* is-single doObject(JSArgumentsObject, InlinedConditionProfile) || doObjectDisconnected(JSArgumentsObject, InlinedConditionProfile, InlinedConditionProfile) */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public com.oracle.truffle.api.dsl.Introspection getIntrospectionData() {
        // Slot 0 holds the index of the execute method; slots 1 and 2 hold one entry per
        // specialization as name, active byte and list of cached profiles.
        Object[] args0 = new Object[3];
        args0[0] = 0 /* active constant execute(VirtualFrame) */;
        int state_ = state;
        {
            Object[] args1 = new Object[3];
            args1[0] = "doObject";
            if ((state_ & 0b1) != 0 /* is-active doObject(JSArgumentsObject, InlinedConditionProfile) */) {
                args1[1] = (byte) 1;
                ArrayList<Object> values3 = new ArrayList<>();
                values3.add(Arrays.asList(new Object[] {INLINED_UNCONNECTED}));
                args1[2] = values3;
            }
            // An inactive specialization leaves the flag null; it is reported as 0 and its
            // cached-value slot stays null.
            if (args1[1] == null) {
                args1[1] = (byte) 0;
            }
            args0[1] = args1;
        }
        {
            Object[] args2 = new Object[3];
            args2[0] = "doObjectDisconnected";
            if ((state_ & 0b10) != 0 /* is-active doObjectDisconnected(JSArgumentsObject, InlinedConditionProfile, InlinedConditionProfile) */) {
                args2[1] = (byte) 1;
                ArrayList<Object> values3 = new ArrayList<>();
                values3.add(Arrays.asList(new Object[] {INLINED_WAS_DISCONNECTED, INLINED_UNCONNECTED}));
                args2[2] = values3;
            }
            if (args2[1] == null) {
                args2[1] = (byte) 0;
            }
            args0[2] = args2;
        }
        return Introspection.Provider.create(args0);
    }

    /**
     * Each call builds a fresh node with an empty state, so it starts uninitialized and
     * specializes on first execution.
     */
    @NeverDefault
    public static JSGuardDisconnectedArgumentRead create(int index,
                    ReadElementNode elementNode,
                    JavaScriptNode argumentsArrayNode,
                    TruffleString name) {
        return new JSGuardDisconnectedArgumentReadNodeGen(index,
                        elementNode,
                        argumentsArrayNode,
                        name);
    }

}
