/*
 * Builds the node that runs a Temporal calendar construction from two argument expressions,
 * passing their values, a branch profile and a cached JSToStringNode to constructTemporalCalendar
 * inherited from ConstructTemporalCalendar. One int, state, holds both the flag that marks the
 * specialization active in bit 0 and the bit owned by the error-branch profile. The toStringNode
 * child is created and stored on the first call whose first value is a JSDynamicObject. Until then
 * execute leaves compiled code and calls executeAndSpecialize, which installs the cache, sets the
 * flag and runs the same call, or throws for any other first value.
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
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructTemporalCalendar.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalCalendarNodeGen extends ConstructorBuiltins.ConstructTemporalCalendar implements Introspection.Provider {

    /**
     * Handle onto the state field, letting inlined profiles read and write their own slice of it.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * The error-branch profile owns one bit at offset 1 (mask 0b10) of state, leaving bit 0 for
     * the specialization flag; a state of 3 means active with the error branch already entered.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

    /**
     * Bit 0 set means constructTemporalCalendar is active; compiled code treats the value as
     * constant, so it is only changed after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    @Child private JavaScriptNode arguments0;
    @Child private JavaScriptNode arguments1;
    /**
     * Cached string conversion handed to constructTemporalCalendar; null until the first
     * specialization, which is why execute checks it before use.
     */
    @Child private JSToStringNode toStringNode;

    private ConstructorBuiltinsFactory$ConstructTemporalCalendarNodeGen(JSContext context, JSBuiltin builtin, boolean newTarget, JavaScriptNode[] arguments) {
        super(context, builtin, newTarget);
        // A null or too short arguments array leaves the matching child null instead of failing
        // here.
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
        // Both arguments are evaluated before any type check, so their side effects run once per
        // call whichever path follows.
        Object arguments0Value = arguments0.execute(frameValue);
        Object arguments1Value = arguments1.execute(frameValue);
        // The fast path needs the flag and a JSDynamicObject first value; any other first value
        // goes to executeAndSpecialize, which throws for it.
        if ((state_ & 0b1) != 0 /* is-active constructTemporalCalendar(JSDynamicObject, Object, InlinedBranchProfile, JSToStringNode) */ && arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            // The field is read once into a local so the null check and the call use the same
            // node.
            JSToStringNode toStringNodeThreadLocal = toStringNode;
            if (toStringNodeThreadLocal != null) {
                return constructTemporalCalendar(arguments0Value_, arguments1Value, INLINED_ERROR_BRANCH, toStringNodeThreadLocal);
            }
        }
        // The compiled assumption did not hold, so compiled code is discarded before state is
        // touched.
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
            // insert adopts the new node as a child of this node before it is cached.
            JSToStringNode toStringNodeThreadLocal = this.insert(JSToStringNode.create());
            Objects.requireNonNull(toStringNodeThreadLocal, "Specialization 'constructTemporalCalendar(JSDynamicObject, Object, InlinedBranchProfile, JSToStringNode)' cache 'toString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Makes the fully built node visible before the field store and the flag, so a thread
            // that sees bit 0 set never reads a half-built toStringNode.
            VarHandle.storeStoreFence();
            this.toStringNode = toStringNodeThreadLocal;
            // The flag is set last, e.g. state 0 becomes 1, or 2 becomes 3 when the profile bit
            // was already set.
            this.state = state_ = state_ | 0b1;
            return constructTemporalCalendar(arguments0Value_, arguments1Value, INLINED_ERROR_BRANCH, toStringNodeThreadLocal);
        }
        // No specialization accepts a first value that is not a JSDynamicObject; the children and
        // their values go into the exception.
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
        // Layout: index 0 holds 0, index 1 holds name, active byte and list of cached values for
        // the one specialization.
        Object[] temp = new Object[2];
        temp[0] = 0;
        int state_ = state;
        Object[] s0 = new Object[3];
        s0[0] = "constructTemporalCalendar";
        // Reported active only when both the flag and the cached node are present.
        if ((state_ & 0b1) != 0 /* is-active constructTemporalCalendar(JSDynamicObject, Object, InlinedBranchProfile, JSToStringNode) */ && toStringNode != null) {
            s0[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            cachedList.add(Arrays.asList(new Object[] { INLINED_ERROR_BRANCH, toStringNode }));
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
    public static ConstructorBuiltins.ConstructTemporalCalendar create(JSContext context, JSBuiltin builtin, boolean newTarget, JavaScriptNode[] arguments) {
        return new ConstructorBuiltinsFactory$ConstructTemporalCalendarNodeGen(context, builtin, newTarget, arguments);
    }

}
