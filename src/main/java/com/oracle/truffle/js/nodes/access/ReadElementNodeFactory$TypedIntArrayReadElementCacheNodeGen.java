/*
 * Reads one element from an int typed array by one of three paths, from narrowest to widest: one
 * that returns a primitive int, one that returns a primitive double, and a fallback that returns
 * an Object. state_0_ packs all state: bits 0 and 1 are the active and excluded flags of the int
 * path, bits 2 and 3 the same for the double path, bit 4 marks the fallback active, and bits 5 and
 * 6 hold the shared in-bounds profile. When a path throws UnexpectedResultException it is excluded
 * and executeAndSpecialize moves on to the next wider one. A node can therefore go from int to
 * double to fallback, but never back.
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

@GeneratedBy(ReadElementNode.TypedIntArrayReadElementCacheNode.class)
@SuppressWarnings({"javadoc", "unused"})
final class ReadElementNodeFactory$TypedIntArrayReadElementCacheNodeGen extends ReadElementNode.TypedIntArrayReadElementCacheNode implements Introspection.Provider {

    // Handle on state_0_ through this class's lookup, so that the profile can keep its bits inside
    // the same int.
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    // subUpdater(5, 2) gives the profile bits 5 and 6, above the five path bits; the masks
    // 0b10101, 0b10 and 0b1000 leave them out. All three paths share this one profile.
    private static final InlinedConditionProfile INLINED_IN_BOUNDS = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(5, 2)));

    // Compilation-final, so each write below comes after transferToInterpreterAndInvalidate;
    // otherwise compiled code would keep the old constant.
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$TypedIntArrayReadElementCacheNodeGen(TypedArray arrayType) {
        super(arrayType);
    }

    // Tries the active paths narrowest first: int, then double, then fallback. If none is active
    // or the class does not match, the call goes to executeAndSpecialize.
    @Override
    protected Object executeArrayGet(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) {
        int state_0 = this.state_0_;
        // 0b10101 selects bits 0, 2 and 4, the three active flags, so an uninitialized node fails
        // in one test.
        if ((state_0 & 0b10101) != 0 /* is-active doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) || doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */ && arrayType0_ instanceof TypedArray.TypedIntArray) {
            TypedArray.TypedIntArray arrayType0__ = (TypedArray.TypedIntArray) arrayType0_;
            if ((state_0 & 0b1) != 0 /* is-active doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                try {
                    return doTypedIntArrayInt(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // & 0xfffffffe clears bit 0 and | 0b10 sets bit 1, so 0b00001 becomes 0b00010;
                    // the next specialization then goes on to the double path.
                    this.state_0_ = this.state_0_ & 0xfffffffe | 0b10 /* add-excluded doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    // The value carried by the exception is returned boxed, so this read still
                    // succeeds.
                    return ex.getResult();
                }
            }
            if ((state_0 & 0b100) != 0 /* is-active doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                try {
                    return doTypedIntArrayDouble(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // & 0xfffffffb clears bit 2 and | 0b1000 sets bit 3, so 0b00110 becomes
                    // 0b01010, leaving only the fallback to be chosen.
                    this.state_0_ = this.state_0_ & 0xfffffffb | 0b1000 /* add-excluded doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            }
            if ((state_0 & 0b10000) != 0 /* is-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                return doTypedIntArray(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
            }
        }
        // No active path fits; the state change happens in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context);
    }

    // Returns the element as a primitive double, or throws UnexpectedResultException carrying the
    // value when it is not a Double.
    @Override
    protected double executeArrayGetDouble(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) throws UnexpectedResultException {
        int state_0 = this.state_0_;
        // Bit 4 is set only after both narrower paths were excluded, so the result comes through
        // executeArrayGet and is checked by expectDouble.
        if ((state_0 & 0b10000) != 0 /* is-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
            return JSTypesGen.expectDouble(executeArrayGet(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context));
        }
        // Only the double path is called directly here; a node whose only active path is the int
        // path goes to executeAndSpecialize.
        if ((state_0 & 0b100) != 0 /* is-active doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */ && arrayType0_ instanceof TypedArray.TypedIntArray) {
            TypedArray.TypedIntArray arrayType0__ = (TypedArray.TypedIntArray) arrayType0_;
            try {
                return doTypedIntArrayDouble(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.state_0_ = this.state_0_ & 0xfffffffb | 0b1000 /* add-excluded doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                return JSTypesGen.expectDouble(ex.getResult());
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Each call that reaches this point leaves compiled code again before specializing.
        return JSTypesGen.expectDouble(executeAndSpecialize(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context));
    }

    // Returns the element as a primitive int, or throws UnexpectedResultException carrying the
    // value when it is not an Integer.
    @Override
    protected int executeArrayGetInt(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) throws UnexpectedResultException {
        int state_0 = this.state_0_;
        // With the fallback active, both narrower paths are excluded, so the Object result is
        // checked by expectInteger, which throws when it is not an Integer.
        if ((state_0 & 0b10000) != 0 /* is-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
            return JSTypesGen.expectInteger(executeArrayGet(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context));
        }
        // Only the int path is tried directly. With state 0b00110 (int excluded, double active),
        // the call goes to executeAndSpecialize, which reruns the double path; expectInteger then
        // throws UnexpectedResultException holding the Double.
        if ((state_0 & 0b1) != 0 /* is-active doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */ && arrayType0_ instanceof TypedArray.TypedIntArray) {
            TypedArray.TypedIntArray arrayType0__ = (TypedArray.TypedIntArray) arrayType0_;
            try {
                return doTypedIntArrayInt(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                // Same exclusion as in executeArrayGet: bit 0 off, bit 1 on.
                this.state_0_ = this.state_0_ & 0xfffffffe | 0b10 /* add-excluded doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                // If the value from the exception is not an Integer, expectInteger passes it on to
                // the caller in a new exception.
                return JSTypesGen.expectInteger(ex.getResult());
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return JSTypesGen.expectInteger(executeAndSpecialize(thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context));
    }

    // Walks int, double and fallback in order, and activates and runs the first path that is not
    // excluded. The result is always returned boxed, whichever execute method called.
    private Object executeAndSpecialize(JSDynamicObject thisObj, ScriptArray arrayType0_, long target, Object wrappedTarget, Object targetOrNull, JSContext context) {
        int state_0 = this.state_0_;
        if (arrayType0_ instanceof TypedArray.TypedIntArray) {
            TypedArray.TypedIntArray arrayType0__ = (TypedArray.TypedIntArray) arrayType0_;
            if ((state_0 & 0b10) == 0 /* is-not-excluded doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                // Bit 0 is set before the call, so a failure inside is turned into exclusion at
                // once by the catch below.
                this.state_0_ = state_0 | 0b1 /* add-active doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                try {
                    return doTypedIntArrayInt(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state_0_ = this.state_0_ & 0xfffffffe | 0b10 /* add-excluded doTypedIntArrayInt(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            }
            // Reached only when bit 1 is set, because the int branch above returns in every case.
            if ((state_0 & 0b1000) == 0 /* is-not-excluded doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                this.state_0_ = state_0 | 0b100 /* add-active doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                try {
                    return doTypedIntArrayDouble(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state_0_ = this.state_0_ & 0xfffffffb | 0b1000 /* add-excluded doTypedIntArrayDouble(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            }
            // Reached only when bits 1 and 3 are both set, so, for example, 0b01010 | 0b10000 =
            // 0b11010.
            this.state_0_ = state_0 | 0b10000 /* add-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
            return doTypedIntArray(thisObj, arrayType0__, target, wrappedTarget, targetOrNull, context, INLINED_IN_BOUNDS);
        }
        // Any array that is not a TypedIntArray ends here, with one null Node per argument because
        // there are no child nodes.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, thisObj, arrayType0_, target, wrappedTarget, targetOrNull, context);
    }

    // 0b10101 keeps only the three active flags. x & (x - 1) is zero when a single bit is set:
    // 0b10000 gives MONOMORPHIC, and two active bits give POLYMORPHIC.
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b10101) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b10101) & ((state_0 & 0b10101) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, and data[1] to data[3] describe the int, double and fallback paths in that
        // order.
        Object[] data = new Object[4];
        data[0] = 0;
        int state_0_ = this.state_0_;
        {
            Object[] info = new Object[3];
            info[0] = "doTypedIntArrayInt";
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
            // The int path's byte is 1 when active, 2 when neither active nor excluded (bit 1
            // clear), and 0 when excluded.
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
            info[0] = "doTypedIntArrayDouble";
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
            if (info[1] == null) {
                // The same rule for the double path, using its exclusion bit 3.
                if ((state_0_ & 0b1000) == 0) {
                    info[1] = (byte) 2;
                } else {
                    info[1] = (byte) 0;
                }
            }
            data[2] = info;
        }
        {
            Object[] info = new Object[3];
            info[0] = "doTypedIntArray";
            if ((state_0_ & 0b10000) != 0) {
                info[1] = (byte) 1;
                ArrayList<Object> cachedData = new ArrayList<>();
                info[2] = cachedData;
                {
                    Object[] cached = new Object[1];
                    cached[0] = INLINED_IN_BOUNDS;
                    cachedData.add(Arrays.asList(cached));
                }
            }
            // The fallback cannot be excluded, so when it is not active its byte is always 0.
            if (info[1] == null) {
                info[1] = (byte) 0;
            }
            data[3] = info;
        }
        return Introspection.Provider.create(data);
    }

    // The only way to build this node, because the constructor is private.
    @NeverDefault
    public static ReadElementNode.TypedIntArrayReadElementCacheNode create(TypedArray arrayType) {
        return new ReadElementNodeFactory$TypedIntArrayReadElementCacheNodeGen(arrayType);
    }

}
