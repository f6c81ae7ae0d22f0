/*
 * Builds the node that runs a Temporal instant construction from two argument expressions, passing
 * their values and a branch profile to constructTemporalInstant inherited from
 * ConstructTemporalInstant. The int state holds the specialization flag in bit 0 and the profile's
 * bit at offset 1. There is no cached child, so the first call with a JSDynamicObject first value
 * only sets the flag, after which execute takes the fast path for such values; other values reach
 * executeAndSpecialize, which throws.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ConstructorBuiltins.ConstructTemporalInstant.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalInstantNodeGen extends ConstructorBuiltins.ConstructTemporalInstant implements Introspection.Provider {

    /**
     * Handle onto the state field, letting the inlined profile own a slice of it.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * The profile's bit sits at offset 1 (mask 0b10), next to the flag in bit 0.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

    /**
     * Bit 0 set means constructTemporalInstant is active; compiled code treats the value as
     * constant, so it is only changed after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    @Child private JavaScriptNode arguments0;
    @Child private JavaScriptNode arguments1;

    private ConstructorBuiltinsFactory$ConstructTemporalInstantNodeGen(JSContext context, JSBuiltin builtin, boolean newTarget, JavaScriptNode[] arguments) {
        super(context, builtin, newTarget);
        // A null or too short arguments array leaves the matching child null.
        this.arguments0 = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1 = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array on each call, so changing it does not replace the children.
        return new JavaScriptNode[] {arguments0, arguments1};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // Both arguments are evaluated before the check, so their side effects run once per call
        // on either path.
        Object arguments0Value = arguments0.execute(frameValue);
        Object arguments1Value = arguments1.execute(frameValue);
        // No cached node to test here, so the flag and the first value's type alone pick the fast
        // path.
        if ((state_ & 0b1) != 0 /* is-active constructTemporalInstant(JSDynamicObject, Object, InlinedBranchProfile) */ && arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            return constructTemporalInstant(arguments0Value_, arguments1Value, INLINED_ERROR_BRANCH);
        }
        // The compiled assumption did not hold, so compiled code is discarded before state is
        // changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value, arguments1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_ = state;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            // No fence is needed because there is no cached field to publish, only the flag; e.g.
            // state 0 becomes 1, or 2 becomes 3.
            this.state = state_ = state_ | 0b1;
            return constructTemporalInstant(arguments0Value_, arguments1Value, INLINED_ERROR_BRANCH);
        }
        // A first value that is not a JSDynamicObject matches no specialization; the children and
        // their values are reported.
        throw new UnsupportedSpecializationException(this, new Node[] {arguments0, arguments1}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        // Only bit 0 decides the cost; the profile bit is ignored.
        int state_ = state;
        if ((state_ & 0b1) == 0 /* is-not-active */) {
            return NodeCost.UNINITIALIZED;
        } else { // is-active
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: index 0 holds 0, index 1 holds name, active byte and list of cached values.
        Object[] temp = new Object[2];
        temp[0] = 0;
        int state_ = state;
        Object[] s0 = new Object[3];
        s0[0] = "constructTemporalInstant";
        // Active depends on the flag alone, since the only cached value is the static profile.
        if ((state_ & 0b1) != 0 /* is-active constructTemporalInstant(JSDynamicObject, Object, InlinedBranchProfile) */) {
            s0[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            cachedList.add(Arrays.asList(new Object[] { INLINED_ERROR_BRANCH }));
            s0[2] = cachedList;
        }
        // An inactive specialization reports byte 0 and no cached list.
        if (s0[1] == null) {
            s0[1] = (byte) 0;
        }
        temp[1] = s0;
        return Introspection.Provider.create(temp);
    }

    @NeverDefault
    public static ConstructorBuiltins.ConstructTemporalInstant create(JSContext context, JSBuiltin builtin, boolean newTarget, JavaScriptNode[] arguments) {
        return new ConstructorBuiltinsFactory$ConstructTemporalInstantNodeGen(context, builtin, newTarget, arguments);
    }

}
