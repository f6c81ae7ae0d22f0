/*
 * Converts one argument to lower case along one of two paths chosen by the argument's type.
 * execute evaluates the argument and tests the low bits of state_: bit 0 enables the TruffleString
 * path and bit 1 enables the path for values that JSGuards.isString rejects. Bits 2 to 5 hold two
 * condition profiles used only by the TruffleString path. When no enabled path accepts the value,
 * execution drops to the interpreter, and executeAndSpecialize creates the needed child nodes,
 * sets the matching bit and computes the result. The fromJavaString and toJavaString children are
 * shared by both paths: whichever path is enabled first creates them, and the other reuses them.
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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(StringPrototypeBuiltins.JSStringToLowerCaseNode.class)
public final class StringPrototypeBuiltinsFactory$JSStringToLowerCaseNodeGen extends StringPrototypeBuiltins.JSStringToLowerCaseNode implements Introspection.Provider {

    /**
     * Lets the inlined profiles below read and write their own bit ranges inside state_, found
     * through a lookup on this class.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_");
    /**
     * Occupies two bits of state_ starting at bit 2, so bits 2 and 3, clear of the activation bits
     * 0 and 1.
     */
    private static final InlinedConditionProfile TO_LOWER_CASE_STRING_IS_ASCII_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(2, 2)));
    /**
     * Occupies bits 4 and 5 of state_, so it overlaps neither the ASCII profile nor the activation
     * bits.
     */
    private static final InlinedConditionProfile TO_LOWER_CASE_STRING_IS_ALREADY_LOWER_CASE_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(4, 2)));

    @Node.Child private JavaScriptNode argument0_;
    /**
     * CompilationFinal lets compiled code treat these bits as constants, which is why every change
     * happens only after transferToInterpreterAndInvalidate. For example, 0b11 in the low bits
     * means both paths are enabled.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_;
    /**
     * Shared with the generic path: it is set at most once and is non-null whenever either path is
     * enabled.
     */
    @Node.Child private TruffleString.FromJavaStringNode fromJavaString;
    @Node.Child private TruffleString.ToJavaStringNode toJavaString;
    /**
     * This and the next four children belong only to the TruffleString path and stay null until
     * that path is first enabled.
     */
    @Node.Child private TruffleString.CodeRangeEqualsNode codeRangeEquals;
    @Node.Child private TruffleString.ByteIndexOfCodePointSetNode indexOfCodePointSet;
    @Node.Child private TruffleString.SwitchEncodingNode switchEncodingNode;
    @Node.Child private TruffleString.CopyToByteArrayNode copyToByteArrayNode;
    @Node.Child private TruffleString.FromByteArrayNode fromByteArrayNode;

    /**
     * Only the first argument node is kept; isLocale goes to the parent constructor, and a null or
     * empty array leaves argument0_ null.
     */
    private StringPrototypeBuiltinsFactory$JSStringToLowerCaseNodeGen(JSContext context, JSBuiltin builtin, boolean isLocale, JavaScriptNode[] argumentNodes) {
        super(context, builtin, isLocale);
        this.argument0_ = argumentNodes == null || argumentNodes.length <= 0 ? null : argumentNodes[0];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { argument0_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // state_ is read once into a local so that every test in this call sees the same bits.
        int state_ = this.state_;
        Object argument0Value_ = this.argument0_.execute(frameValue);
        // The 0b11 mask ignores the profile bits, so a state such as 0b010101 still takes this
        // branch through bit 0.
        if ((state_ & 0b11) != 0 /* is-active toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) || toLowerCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */) {
            if ((state_ & 0b1) != 0 /* is-active toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) */) {
                // A set bit does not guarantee the type, so a value that is not a TruffleString
                // falls through to the generic test and then to respecialization.
                if (argument0Value_ instanceof TruffleString) {
                    TruffleString argument0Value__ = (TruffleString) argument0Value_;
                    TruffleString.CodeRangeEqualsNode codeRangeEqualsNode__ = this.codeRangeEquals;
                    // Any child still null means specialization is not complete, so the call falls
                    // through to executeAndSpecialize instead of passing a null node.
                    if (codeRangeEqualsNode__ != null && indexOfCodePointSet != null && switchEncodingNode != null && copyToByteArrayNode != null && fromByteArrayNode != null && fromJavaString != null && toJavaString != null) {
                        return toLowerCaseString(argument0Value__, codeRangeEqualsNode__, indexOfCodePointSet, switchEncodingNode, copyToByteArrayNode, fromByteArrayNode, fromJavaString, toJavaString, TO_LOWER_CASE_STRING_IS_ASCII_PROFILE, TO_LOWER_CASE_STRING_IS_ALREADY_LOWER_CASE_PROFILE);
                    }
                }
            }
            if ((state_ & 0b10) != 0 /* is-active toLowerCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */) {
                TruffleString.FromJavaStringNode fromJavaStringNode_ = this.fromJavaString;
                if (fromJavaStringNode_ != null) {
                    TruffleString.ToJavaStringNode toJavaStringNode_ = this.toJavaString;
                    if (toJavaStringNode_ != null) {
                        // This is the same guard used when the generic path was enabled, so a
                        // value that JSGuards.isString accepts never reaches toLowerCaseGeneric.
                        if (!JSGuards.isString(argument0Value_)) {
                            return toLowerCaseGeneric(argument0Value_, fromJavaStringNode_, toJavaStringNode_);
                        }
                    }
                }
            }
        }
        // No enabled path accepted the value. Compiled code is discarded before state_ changes,
        // because that code assumed the old bits.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Tests the TruffleString case first and then the non-string case. A value that is not a
     * TruffleString but passes JSGuards.isString matches neither case and ends in
     * UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object argument0Value) {
        int state_ = this.state_;
        if (argument0Value instanceof TruffleString) {
            TruffleString argument0Value_ = (TruffleString) argument0Value;
            // insert adopts the new node as a child of this node. requireNonNull rejects a null
            // from create, since null marks an uninitialized cache.
            TruffleString.CodeRangeEqualsNode codeRangeEqualsNode__ = super.insert((TruffleString.CodeRangeEqualsNode.create()));
            Objects.requireNonNull(codeRangeEqualsNode__, "Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'codeRangeEquals' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's initializing writes before the field store, so a thread
            // that sees the field as non-null also sees a fully built node.
            VarHandle.storeStoreFence();
            this.codeRangeEquals = codeRangeEqualsNode__;
            TruffleString.ByteIndexOfCodePointSetNode byteIndexOfCodePointSetNode__ = super.insert((TruffleString.ByteIndexOfCodePointSetNode.create()));
            Objects.requireNonNull(byteIndexOfCodePointSetNode__, "Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'indexOfCodePointSet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.indexOfCodePointSet = byteIndexOfCodePointSetNode__;
            TruffleString.SwitchEncodingNode switchEncodingNode__ = super.insert((TruffleString.SwitchEncodingNode.create()));
            Objects.requireNonNull(switchEncodingNode__, "Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'switchEncodingNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.switchEncodingNode = switchEncodingNode__;
            TruffleString.CopyToByteArrayNode copyToByteArrayNode__ = super.insert((TruffleString.CopyToByteArrayNode.create()));
            Objects.requireNonNull(copyToByteArrayNode__, "Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'copyToByteArrayNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyToByteArrayNode = copyToByteArrayNode__;
            TruffleString.FromByteArrayNode fromByteArrayNode__ = super.insert((TruffleString.FromByteArrayNode.create()));
            Objects.requireNonNull(fromByteArrayNode__, "Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'fromByteArrayNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.fromByteArrayNode = fromByteArrayNode__;
            // This cache is shared: an existing node, possibly created by the generic path, is
            // reused, and a new one is created only when the field is null.
            TruffleString.FromJavaStringNode fromJavaStringNode__ = this.fromJavaString;
            if (fromJavaStringNode__ == null) {
                fromJavaStringNode__ = super.insert((TruffleString.FromJavaStringNode.create()));
                if (fromJavaStringNode__ == null) {
                    throw new IllegalStateException("Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'fromJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // The field is checked again before the store, so a node that is already in place is
            // kept and never overwritten.
            if (this.fromJavaString == null) {
                VarHandle.storeStoreFence();
                this.fromJavaString = fromJavaStringNode__;
            }
            TruffleString.ToJavaStringNode toJavaStringNode__ = this.toJavaString;
            if (toJavaStringNode__ == null) {
                toJavaStringNode__ = super.insert((TruffleString.ToJavaStringNode.create()));
                if (toJavaStringNode__ == null) {
                    throw new IllegalStateException("Specialization 'toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'toJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.toJavaString == null) {
                VarHandle.storeStoreFence();
                this.toJavaString = toJavaStringNode__;
            }
            // The bit is set only after every child has been stored, because execute needs both
            // the bit and non-null children. For example, a state of 0b10 becomes 0b11, and
            // getCost then reports POLYMORPHIC.
            this.state_ = state_ = state_ | 0b1 /* add-active toLowerCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) */;
            // Passes the locals just created or reused, not re-read fields, so this first call
            // uses exactly the nodes that were stored.
            return toLowerCaseString(argument0Value_, codeRangeEqualsNode__, byteIndexOfCodePointSetNode__, switchEncodingNode__, copyToByteArrayNode__, fromByteArrayNode__, fromJavaStringNode__, toJavaStringNode__, TO_LOWER_CASE_STRING_IS_ASCII_PROFILE, TO_LOWER_CASE_STRING_IS_ALREADY_LOWER_CASE_PROFILE);
        } else if (!JSGuards.isString(argument0Value)) {
            // As in the TruffleString branch, this reuses the shared node if the other path
            // already created it.
            TruffleString.FromJavaStringNode fromJavaStringNode__1 = this.fromJavaString;
            if (fromJavaStringNode__1 == null) {
                fromJavaStringNode__1 = super.insert((TruffleString.FromJavaStringNode.create()));
                if (fromJavaStringNode__1 == null) {
                    throw new IllegalStateException("Specialization 'toLowerCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode)' contains a shared cache with name 'fromJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.fromJavaString == null) {
                VarHandle.storeStoreFence();
                this.fromJavaString = fromJavaStringNode__1;
            }
            TruffleString.ToJavaStringNode toJavaStringNode__1 = this.toJavaString;
            if (toJavaStringNode__1 == null) {
                toJavaStringNode__1 = super.insert((TruffleString.ToJavaStringNode.create()));
                if (toJavaStringNode__1 == null) {
                    throw new IllegalStateException("Specialization 'toLowerCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode)' contains a shared cache with name 'toJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.toJavaString == null) {
                VarHandle.storeStoreFence();
                this.toJavaString = toJavaStringNode__1;
            }
            // Bit 1 enables the generic path in execute for later calls with a non-string
            // argument.
            this.state_ = state_ = state_ | 0b10 /* add-active toLowerCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */;
            return toLowerCaseGeneric(argument0Value, fromJavaStringNode__1, toJavaStringNode__1);
        } else {
            // Reports the argument node and its value. No state bit has changed, so a later call
            // retries specialization.
            throw new UnsupportedSpecializationException(this, new Node[] {this.argument0_}, argument0Value);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state_;
        // Masking with 0b11 keeps the profile bits in bits 2 to 5 from affecting the reported
        // cost.
        if ((state_ & 0b11) == 0b0 /* only-active  */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_ & 0b11 & ((state_ & 0b11) - 1)) == 0 /* is-single-active  */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = this.state_;
        // Each entry is laid out as name, active flag byte, and list of cached values; the list
        // slot stays null when the path is inactive.
        Object[] toLowerCaseStringData = new Object[3];
        toLowerCaseStringData[0] = "toLowerCaseString";
        // A path is reported as active only when its bit is set and all of its children exist,
        // which is the same condition execute requires.
        if ((state_ & 0b1) != 0 /* is-active */ && codeRangeEquals != null
                    && indexOfCodePointSet != null
                    && switchEncodingNode != null
                    && copyToByteArrayNode != null
                    && fromByteArrayNode != null
                    && fromJavaString != null
                    && toJavaString != null) {
            toLowerCaseStringData[1] = (byte)1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] { codeRangeEquals, indexOfCodePointSet, switchEncodingNode, copyToByteArrayNode, fromByteArrayNode, fromJavaString, toJavaString, TO_LOWER_CASE_STRING_IS_ASCII_PROFILE, TO_LOWER_CASE_STRING_IS_ALREADY_LOWER_CASE_PROFILE }));
            toLowerCaseStringData[2] = cached;
        } else {
            toLowerCaseStringData[1] = (byte)0;
        }
        Object[] toLowerCaseGenericData = new Object[3];
        toLowerCaseGenericData[0] = "toLowerCaseGeneric";
        if ((state_ & 0b10) != 0 /* is-active */ && fromJavaString != null
                    && toJavaString != null) {
            toLowerCaseGenericData[1] = (byte)1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] { fromJavaString, toJavaString }));
            toLowerCaseGenericData[2] = cached;
        } else {
            toLowerCaseGenericData[1] = (byte)0;
        }
        return Introspection.Provider.create(new Object[]{
            0,
            toLowerCaseStringData,
            toLowerCaseGenericData});
    }

    /**
     * Because the constructor is private, this method is the only way to build the node; isLocale
     * is passed through unchanged.
     */
    @NeverDefault
    public static StringPrototypeBuiltins.JSStringToLowerCaseNode create(JSContext context, JSBuiltin builtin, boolean isLocale, JavaScriptNode[] argumentNodes) {
        return new StringPrototypeBuiltinsFactory$JSStringToLowerCaseNodeGen(context, builtin, isLocale, argumentNodes);
    }

}
