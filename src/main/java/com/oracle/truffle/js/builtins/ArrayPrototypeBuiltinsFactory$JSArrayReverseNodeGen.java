/*
 * Generated specializing node for the array-reverse builtin. Each call evaluates one argument and
 * passes it to reverseJSArray when it is a JSArrayObject, otherwise to reverseGeneric. Bits 0–1 of
 * state_0_ record which specialization is active, and bits 2–7 hold three inlined condition
 * profiles. execute runs only the active specialization. On a miss it deoptimizes, and
 * executeAndSpecialize lazily inserts the shared hasHolesNode, sets the state bits and runs the
 * chosen method. Once reverseGeneric is active, the array specialization is cleared and is never
 * chosen again.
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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.array.TestArrayNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSArrayObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayReverseNode.class)
public final class ArrayPrototypeBuiltinsFactory$JSArrayReverseNodeGen extends ArrayPrototypeBuiltins.JSArrayReverseNode implements Introspection.Provider {

    /**
     * Gives the inlined profiles below read and write access to the state_0_ field, so they need
     * no fields of their own.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * subUpdater(2, 2) hands this profile bits 2–3 of state_0_. The next two profiles take bits
     * 4–5 and 6–7, so none of them overlaps the specialization bits 0–1.
     */
    private static final InlinedConditionProfile INLINED_BOTH_EXIST_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(2, 2)));
    private static final InlinedConditionProfile INLINED_ONLY_UPPER_EXISTS_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(4, 2)));
    private static final InlinedConditionProfile INLINED_ONLY_LOWER_EXISTS_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(6, 2)));

    /**
     * Child that produces the value to reverse on every execute.
     */
    @Node.Child private JavaScriptNode argument0;

    /**
     * Bit 0 means reverseJSArray is active and bit 1 means reverseGeneric is active. Zero in both
     * means no call has specialized the node yet.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * One TestArrayNode shared by both specializations, created on first specialization and reused
     * afterwards.
     */
    @Node.Child private TestArrayNode hasHolesNode;

    private ArrayPrototypeBuiltinsFactory$JSArrayReverseNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Takes the first supplied argument node, or null when the array is null or empty.
        this.argument0 = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a fresh one-element array each time, so callers cannot replace the child through
        // it.
        return new JavaScriptNode[] { argument0 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once, so every check below uses the same snapshot.
        int state_0 = state_0_;
        Object argument0Value_ = argument0.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-active reverseJSArray(JSArrayObject, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) || reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
            // Even with bit 0 set, a value that is not a JSArrayObject falls through to the
            // generic check or to respecialization.
            if ((state_0 & 0b1) != 0 /* is-active reverseJSArray(JSArrayObject, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */ && (argument0Value_ instanceof JSArrayObject)) {
                JSArrayObject argument0Value_1_ = (JSArrayObject) argument0Value_;
                TestArrayNode hasHolesNodeValue = this.hasHolesNode;
                // The null check keeps the fast path from using the shared node before it has been
                // stored. In that case control falls through to respecialization.
                if (hasHolesNodeValue != null) {
                    return reverseJSArray(argument0Value_1_, hasHolesNodeValue, INLINED_BOTH_EXIST_PROFILE, INLINED_ONLY_UPPER_EXISTS_PROFILE, INLINED_ONLY_LOWER_EXISTS_PROFILE);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
                TestArrayNode hasHolesNodeValue = this.hasHolesNode;
                if (hasHolesNodeValue != null) {
                    return reverseGeneric(argument0Value_, hasHolesNodeValue, INLINED_BOTH_EXIST_PROFILE, INLINED_ONLY_UPPER_EXISTS_PROFILE, INLINED_ONLY_LOWER_EXISTS_PROFILE);
                }
            }
        }
        // Reaching here means no active specialization accepted the value. Compiled code is
        // invalidated before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the same dispatch and discards the result.
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object argument0Value) {
        int state_0 = state_0_;
        // The array specialization is chosen only while the generic one is inactive. For example,
        // a first call with a JSArrayObject sets state to 0b01. A later call with another value
        // reaches the block below and sets state to 0b10, after which arrays also go to
        // reverseGeneric.
        if (((state_0 & 0b10) == 0 /* is-not-active reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) && (argument0Value instanceof JSArrayObject)) {
            JSArrayObject argument0Value_ = (JSArrayObject) argument0Value;
            TestArrayNode hasHolesNodeValue_ = this.hasHolesNode;
            if (hasHolesNodeValue_ == null) {
                // insert adopts the new node as a child of this node before it is used.
                hasHolesNodeValue_ = (TestArrayNode) super.insert((TestArrayNode.createHasHoles()));
                // Null marks the uninitialized state of a shared cache, so a factory returning
                // null is rejected.
                if (hasHolesNodeValue_ == null) {
                    throw new IllegalStateException("Specialization 'reverseJSArray(JSArrayObject, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'hasHolesNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.hasHolesNode == null) {
                // The fence orders the construction of the node before its reference is stored, so
                // a reader that sees the field non-null sees a complete node.
                VarHandle.storeStoreFence();
                this.hasHolesNode = hasHolesNodeValue_;
            }
            state_0 = state_0 | 0b1 /* add-active reverseJSArray(JSArrayObject, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */;
            // State is written after hasHolesNode is stored, so execute never sees the bit set
            // while the node is still missing.
            state_0_ = state_0;
            return reverseJSArray(argument0Value_, hasHolesNodeValue_, INLINED_BOTH_EXIST_PROFILE, INLINED_ONLY_UPPER_EXISTS_PROFILE, INLINED_ONLY_LOWER_EXISTS_PROFILE);
        }
        {
            // Reuses the node if the array specialization already created it, keeping one shared
            // instance.
            TestArrayNode hasHolesNodeValue_ = this.hasHolesNode;
            if (hasHolesNodeValue_ == null) {
                hasHolesNodeValue_ = (TestArrayNode) super.insert((TestArrayNode.createHasHoles()));
                if (hasHolesNodeValue_ == null) {
                    throw new IllegalStateException("Specialization 'reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'hasHolesNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.hasHolesNode == null) {
                VarHandle.storeStoreFence();
                this.hasHolesNode = hasHolesNodeValue_;
            }
            // Clearing bit 0 makes the generic specialization replace the array one, so execute
            // stops testing for JSArrayObject.
            state_0 = state_0 & 0xfffffffe /* remove-active reverseJSArray(JSArrayObject, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */;
            state_0 = state_0 | 0b10 /* add-active reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */;
            state_0_ = state_0;
            return reverseGeneric(argument0Value, hasHolesNodeValue_, INLINED_BOTH_EXIST_PROFILE, INLINED_ONLY_UPPER_EXISTS_PROFILE, INLINED_ONLY_LOWER_EXISTS_PROFILE);
        }
    }

    @Override
    public NodeCost getCost() {
        // Reports cost from the two specialization bits only. The profile bits are ignored.
        int state = state_0_;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is non-zero only when more than one bit of x is set. So 0b01 or 0b10
            // gives 0 and MONOMORPHIC, while 0b11 gives 0b10 and POLYMORPHIC.
            if ((state & (state & 0b11 & (state & 0b11) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }


    @Override
    public Introspection getIntrospectionData() {
        // Builds one entry per specialization as {name, status, cached values}. Status 1 means
        // active, 2 means replaced by another specialization, and 0 means not yet active.
        Object data0 = 0;
        {
            int state = state_0_;

            Object reverseJSArray_5 = new Object[] {"reverseJSArray", null, null};
            if ((state & 0b1) != 0 /* is-active reverseJSArray(JSArrayObject, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
                TestArrayNode hasHolesNode = this.hasHolesNode;
                // Cached values are listed only once the shared node exists.
                if (hasHolesNode != null) {
                    ((Object[]) reverseJSArray_5)[1] = (byte) 1;
                    List<Object> cached_list0_ = new ArrayList<>();
                    cached_list0_.add(Arrays.asList(hasHolesNode, INLINED_BOTH_EXIST_PROFILE, INLINED_ONLY_UPPER_EXISTS_PROFILE, INLINED_ONLY_LOWER_EXISTS_PROFILE));
                    ((Object[]) reverseJSArray_5)[2] = cached_list0_;
                }
            }
            // If the array specialization is not active but the generic one is, it is reported as
            // replaced (2) rather than inactive.
            if (((Object[]) reverseJSArray_5)[1] == null) {
                if ((state & 0b10) != 0 /* is-active reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
                    ((Object[]) reverseJSArray_5)[1] = (byte) 2;
                } else {
                    ((Object[]) reverseJSArray_5)[1] = (byte) 0;
                }
            }
            data0 = reverseJSArray_5;
        }

        Object data1_ = 0;
        {
            int state = state_0_;

            Object reverseGeneric_5 = new Object[] {"reverseGeneric", null, null};
            if ((state & 0b10) != 0 /* is-active reverseGeneric(Object, TestArrayNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
                TestArrayNode hasHolesNode = this.hasHolesNode;
                if (hasHolesNode != null) {
                    ((Object[]) reverseGeneric_5)[1] = (byte) 1;
                    List<Object> cached_list0_ = new ArrayList<>();
                    cached_list0_.add(Arrays.asList(hasHolesNode, INLINED_BOTH_EXIST_PROFILE, INLINED_ONLY_UPPER_EXISTS_PROFILE, INLINED_ONLY_LOWER_EXISTS_PROFILE));
                    ((Object[]) reverseGeneric_5)[2] = cached_list0_;
                }
            }
            // The generic specialization has nothing that replaces it, so an inactive state stays
            // 0.
            if (((Object[]) reverseGeneric_5)[1] == null) {
                ((Object[]) reverseGeneric_5)[1] = (byte) 0;
            }
            data1_ = reverseGeneric_5;
        }

        // The leading 0 precedes the two specialization entries, which appear in declaration
        // order.
        return Introspection.Provider.create(new Object[] {0, data0, data1_, });
    }

    /**
     * Factory used to build the node from the builtin's argument nodes. It always returns a new
     * instance.
     */
    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayReverseNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayReverseNodeGen(context, builtin, arguments);
    }

}
