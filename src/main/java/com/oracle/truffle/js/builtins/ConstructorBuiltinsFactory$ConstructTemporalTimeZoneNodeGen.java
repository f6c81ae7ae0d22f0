/*
 * Builds the node that evaluates the new target and one more argument on every call. Once the new
 * target is a JSDynamicObject, it calls the inherited constructTemporalTimeZone with a cached
 * JSToStringNode. The first call drops to the interpreter, where executeAndSpecialize creates and
 * adopts the JSToStringNode, stores it and then makes state_0_ nonzero, and later calls take the
 * fast path. No inlined profile shares the state word here, so any nonzero state means the
 * specialization is active.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructTemporalTimeZone.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalTimeZoneNodeGen extends ConstructorBuiltins.ConstructTemporalTimeZone implements Introspection.Provider {

    /**
     * Argument 0 is the new target and argument 1 is passed on unchanged. Either slot is null when
     * the constructor's array is shorter.
     */
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    /**
     * Zero means uninitialised, and executeAndSpecialize only ever ORs in bit 0, so the checks
     * compare the whole word with zero. Because it is CompilationFinal, it changes only after
     * invalidation.
     */
    @CompilationFinal private int state_0_;
    /**
     * Cached conversion child, null until the first specialization.
     */
    @Node.Child private JSToStringNode toStringNode_;

    private ConstructorBuiltinsFactory$ConstructTemporalTimeZoneNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCall);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frame)        {
        int state_0 = state_0_;
        Object arguments0Value = arguments0_.execute(frame);
        // Both arguments are evaluated before the guard, so a fallback reuses these values rather
        // than running the children twice.
        Object arguments1Value = arguments1_.execute(frame);
        // The fast path requires a nonzero state, a JSDynamicObject new target and a cached child
        // that is not null.
        if (state_0 != 0 /* is-active constructTemporalTimeZone(JSDynamicObject, Object, JSToStringNode) */ && arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject newTargetValue1 = (JSDynamicObject) arguments0Value;
            JSToStringNode toStringNodeValue1 = this.toStringNode_;
            if (toStringNodeValue1 != null) {
                return constructTemporalTimeZone(newTargetValue1, arguments1Value, toStringNodeValue1);
            }
        }
        // Invalidates compiled code before the state changes, then specializes with the values
        // computed above.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value, arguments1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frame) {
        execute(frame);
    }

    /**
     * Each call builds and adopts a new JSToStringNode, replacing any cached one. Only a
     * JSDynamicObject new target is accepted, and anything else throws
     * UnsupportedSpecializationException with both child nodes and values.
     */
    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject newTargetValue = (JSDynamicObject) arguments0Value;
            {
                JSToStringNode toStringNodeNew1 = this.insert(JSToStringNode.create());
                Objects.requireNonNull(toStringNodeNew1, "Specialization 'constructTemporalTimeZone(JSDynamicObject, Object, JSToStringNode)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence makes the node's construction visible before the field publishes it.
                VarHandle.storeStoreFence();
                this.toStringNode_ = toStringNodeNew1;
                // The state is set after the child is stored, so a nonzero state follows the field
                // being filled.
                state_0_ = state_0 = state_0 | 0b1 /* add-active constructTemporalTimeZone(JSDynamicObject, Object, JSToStringNode) */;
                return constructTemporalTimeZone(newTargetValue, arguments1Value, toStringNodeNew1);
            }
        }
        // Reached for any non-JSDynamicObject argument 0, for example undefined.
        throw new UnsupportedSpecializationException(this, new Node[] { arguments0_, arguments1_}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        // Since bit 0 is the only state bit, a zero word is exactly the uninitialised case.
        if (state_0_ == 0 /* === uninitialized */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] data1 = new Object[3];
        data1[0] = "constructTemporalTimeZone";
        // Marks the specialization as active (byte 1) only if the cached child is present too.
        // Otherwise the byte is 0 and data1[2] stays null.
        if (state_0 != 0 /* is-active constructTemporalTimeZone(JSDynamicObject, Object, JSToStringNode) */) {
            if (toStringNode_ != null) {
                data1[1] = (byte)1;
                ArrayList<Object> specializationData = new ArrayList<>();
                specializationData.add(Arrays.asList(new Object[] { toStringNode_ }));
                data1[2] = specializationData;
            }
        }
        if (data1[1] == null) {
            data1[1] = (byte)0;
        }
        data[1] = data1;
        return Introspection.Provider.create(data);
    }

    /**
     * Each call returns a new, uninitialised node.
     */
    @NeverDefault
    public static ConstructorBuiltins.ConstructTemporalTimeZone create(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) { return new ConstructorBuiltinsFactory$ConstructTemporalTimeZoneNodeGen(context, builtin, isNewTargetCall, arguments); }

}
