/*
 * Reads one element from a float typed array by one of two paths: one that returns a primitive
 * double and a fallback that returns an Object. All of the node's state lives in the int state_0_.
 * Bit 0 marks the double path active, bit 1 marks it excluded, bit 2 marks the fallback active,
 * and bits 3 and 4 hold the shared in-bounds profile. The execute methods test these bits and
 * dispatch; when nothing active fits, they leave compiled code and call executeAndSpecialize,
 * which sets bits and runs the chosen path. Once the double path throws UnexpectedResultException
 * it is excluded and never picked again, so the node only moves from the double path to the
 * fallback.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ReadElementNode.TypedFloatArrayReadElementCacheNode.class)
@SuppressWarnings({"javadoc", "unused"})
final class ReadElementNodeFactory$TypedFloatArrayReadElementCacheNodeGen extends ReadElementNode.TypedFloatArrayReadElementCacheNode implements Introspection.Provider {

    // Handle on state_0_ obtained through this class's lookup, so that slices of the same int can
    // be handed to inlined profiles.
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    // subUpdater(3, 2) gives the profile bits 3 and 4 of state_0_, above the three path bits; the
    // masks 0b101 and 0b10 used elsewhere leave these bits out. Both paths receive this same
    // profile.
    private static final InlinedConditionProfile INLINED_IN_BOUNDS = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(3, 2)));

    // Compiled code treats this value as a constant, which is why every write to it is preceded by
    // transferToInterpreterAndInvalidate.
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$TypedFloatArrayReadElementCacheNodeGen(TypedArray arrayType) {
        super(arrayType);
    }

    // Tries the double path first, then the fallback; a wrong array class or no active bit sends
    // the call to executeAndSpecialize.
    @Override
    protected Object executeArrayGet(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) {
        int state_0 = this.state_0_;
        // Masking with 0b101 tests both active bits at once, so an uninitialized node fails with
        // one check; the instanceof guard is needed because arrayType0_ may be any ScriptArray.
        if ((state_0 & 0b101) != 0 /* is-active doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) || doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */ && arrayType0_ instanceof TypedArray.TypedFloatArray) {
            TypedArray.TypedFloatArray arrayType0__ = (TypedArray.TypedFloatArray) arrayType0_;
            if ((state_0 & 0b1) != 0 /* is-active doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                try {
                    return doTypedFloatArrayDouble(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    // The flag must be invalidated before the write because state_0_ is
                    // compilation-final. Clearing bit 0 and setting bit 1 turns 0b001 into 0b010,
                    // so the next call finds no active path and executeAndSpecialize picks the
                    // fallback.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state_0_ = this.state_0_ & 0xfffffffe | 0b10 /* add-excluded doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    // The value carried by the exception is returned as-is, so this call still
                    // yields its element even though the double path failed.
                    return ex.getResult();
                }
            }
            if ((state_0 & 0b100) != 0 /* is-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                return doTypedFloatArray(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
            }
        }
        // Reached when no active path matched; the state change happens in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context);
    }

    // Returns the element unboxed, or throws UnexpectedResultException carrying the value when it
    // is not a Double.
    @Override
    protected double executeArrayGetDouble(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) throws UnexpectedResultException {
        int state_0 = this.state_0_;
        // Bit 2 is set only after bit 0 has been cleared, so this result comes from the fallback
        // through executeArrayGet; expectDouble throws UnexpectedResultException when the Object
        // is not a Double.
        if ((state_0 & 0b100) != 0 /* is-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
            return JSTypesGen.expectDouble(executeArrayGet(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context));
        }
        // The double path is called directly so that the value stays a primitive and is not boxed.
        if ((state_0 & 0b1) != 0 /* is-active doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */ && arrayType0_ instanceof TypedArray.TypedFloatArray) {
            TypedArray.TypedFloatArray arrayType0__ = (TypedArray.TypedFloatArray) arrayType0_;
            try {
                return doTypedFloatArrayDouble(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.state_0_ = this.state_0_ & 0xfffffffe | 0b10 /* add-excluded doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                // If the boxed value from the exception is not a Double, expectDouble passes it on
                // to the caller in a new UnexpectedResultException.
                return JSTypesGen.expectDouble(ex.getResult());
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return JSTypesGen.expectDouble(executeAndSpecialize(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context));
    }

    // Runs only after the callers have invalidated compiled code. It activates the first path that
    // is not excluded, runs it, and returns the result as an Object.
    private Object executeAndSpecialize(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) {
        int state_0 = this.state_0_;
        if (arrayType0_ instanceof TypedArray.TypedFloatArray) {
            TypedArray.TypedFloatArray arrayType0__ = (TypedArray.TypedFloatArray) arrayType0_;
            if ((state_0 & 0b10) == 0 /* is-not-excluded doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                // Bit 0 is set before the call (0b000 becomes 0b001), so a failure inside is
                // caught below and at once turned into exclusion (0b010).
                this.state_0_ = state_0 | 0b1 /* add-active doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                try {
                    return doTypedFloatArrayDouble(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state_0_ = this.state_0_ & 0xfffffffe | 0b10 /* add-excluded doTypedFloatArrayDouble(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            }
            // Reached only when bit 1 is set in state_0, so the result is, for example, 0b010 |
            // 0b100 = 0b110: an excluded double path plus an active fallback.
            this.state_0_ = state_0 | 0b100 /* add-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
            return doTypedFloatArray(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
        }
        // Any array that is not a TypedFloatArray ends here; the Node array holds one null per
        // argument because this node has no child nodes.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context);
    }

    // Masks off the exclusion bit and the profile bits. x & (x - 1) clears the lowest set bit, so
    // a zero result means exactly one path is active: 0b100 gives MONOMORPHIC and 0b101 gives
    // POLYMORPHIC.
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b101) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b101) & ((state_0 & 0b101) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, and data[1] and data[2] describe the double path and the fallback in that
        // order; each holds a name, a state byte and, when active, a list holding the profile.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0_ = this.state_0_;
        {
            Object[] info = new Object[3];
            info[0] = "doTypedFloatArrayDouble";
            if ((state_0_ & 0b1) != 0) {
                info[1] = (byte) 1;
                ArrayList<Object> cachedData = new ArrayList<>();
                info[2] = cachedData;
                {
                    Object[] cached = new Object[1];
                    cached[0] = INLINED_IN_BOUNDS;
                    cachedData.add(Arrays.asList(cached));
                }
            }
            // The state byte is 1 when the active bit is set, 2 when the path is neither active
            // nor excluded, and 0 when it is excluded.
            if (info[1] == null) {
                if ((state_0_ & 0b10) == 0) {
                    info[1] = (byte) 2;
                } else {
                    info[1] = (byte) 0;
                }
            }
            data[1] = info;
        }
        {
            Object[] info = new Object[3];
            info[0] = "doTypedFloatArray";
            if ((state_0_ & 0b100) != 0) {
                info[1] = (byte) 1;
                ArrayList<Object> cachedData = new ArrayList<>();
                info[2] = cachedData;
                {
                    Object[] cached = new Object[1];
                    cached[0] = INLINED_IN_BOUNDS;
                    cachedData.add(Arrays.asList(cached));
                }
            }
            // The fallback has no exclusion bit, so when it is not active its byte is always 0.
            if (info[1] == null) {
                info[1] = (byte) 0;
            }
            data[2] = info;
        }
        return Introspection.Provider.create(data);
    }

    // The only way to build this node, because the constructor is private.
    @NeverDefault
    public static ReadElementNode.TypedFloatArrayReadElementCacheNode create(TypedArray arrayType) {
        return new ReadElementNodeFactory$TypedFloatArrayReadElementCacheNodeGen(arrayType);
    }

}
